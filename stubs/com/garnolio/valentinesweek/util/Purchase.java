// Stand-in for the Play billing helper's purchase (the store's billing service is not rebuilt):
// no purchase is ever made.
package com.garnolio.valentinesweek.util;

public class Purchase {

    private Purchase() {
    }

    public String getSku() {
        return null;
    }

    public String getDeveloperPayload() {
        return null;
    }
}
