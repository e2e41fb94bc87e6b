/*
 * Holds a surprizee's surprizers as a list of UserModel entries; the list starts null and is
 * stored and returned by reference.
 */
package com.garnolio.valentinesweek.model;

import java.util.ArrayList;

public class SurprizeeModel {


    private ArrayList<UserModel> surprizers;

    public ArrayList<UserModel> getSurprizers() {
        return surprizers;
    }

    public void setSurprizers(ArrayList<UserModel> surprizers) {
        this.surprizers = surprizers;
    }

    @Override
    public String toString() {
        return "SurprizeeModel{" +
                "surprizers=" + surprizers +
                '}';
    }
}
