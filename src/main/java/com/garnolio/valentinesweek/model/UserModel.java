/*
 * Holds a user's name and email along with four garnoLio strings for a name, an email, a code and
 * a content name. Each field is read and written through a plain getter and setter, and which
 * constructor is used decides whether the garnoLio fields start null or empty.
 */
package com.garnolio.valentinesweek.model;

/**
 * A json data model to store basic user information
 */
public class UserModel {

    private String name;

    private String email;

    private String garnoLioName;

    private String garnoLioEmail;

    private String garnoLioCode;

    private String garnoLioContentName;

    /**
     * Leaves all six fields null.
     */
    public UserModel() {
    }

    /**
     * Sets the four garnoLio fields to empty strings rather than null. An object built here
     * returns "" from each garnoLio getter, while one built with the no-arg constructor returns
     * null.
     */
    public UserModel(String name, String email) {
        this.name = name;
        this.email = email;
        this.garnoLioName = "";
        this.garnoLioEmail = "";
        this.garnoLioCode = "";
        this.garnoLioContentName = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGarnoLioName() {
        return garnoLioName;
    }

    public void setGarnoLioName(String garnoLioName) {
        this.garnoLioName = garnoLioName;
    }

    public String getGarnoLioEmail() {
        return garnoLioEmail;
    }

    public void setGarnoLioEmail(String garnoLioEmail) {
        this.garnoLioEmail = garnoLioEmail;
    }

    public String getGarnoLioContentName() {
        return garnoLioContentName;
    }

    public void setGarnoLioContentName(String garnoLioContentName) {
        this.garnoLioContentName = garnoLioContentName;
    }

    public String getGarnoLioCode() {
        return garnoLioCode;
    }

    public void setGarnoLioCode(String garnoLioCode) {
        this.garnoLioCode = garnoLioCode;
    }

    @Override
    public String toString() {
        // Lists garnoLioContentName before garnoLioCode, which differs from the order the fields
        // are declared in.
        return "UserModel{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", garnoLioName='" + garnoLioName + '\'' +
                ", garnoLioEmail='" + garnoLioEmail + '\'' +
                ", garnoLioContentName='" + garnoLioContentName + '\'' +
                ", garnoLioCode='" + garnoLioCode + '\'' +
                '}';
    }
}
