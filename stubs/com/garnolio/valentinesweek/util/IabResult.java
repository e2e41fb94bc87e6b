// Stand-in for the Play billing helper's result (the store's billing service is not rebuilt).
package com.garnolio.valentinesweek.util;

public class IabResult {

    private final boolean success;
    private final String message;

    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
