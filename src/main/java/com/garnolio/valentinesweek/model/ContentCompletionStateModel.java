/*
 * Holds one day's label with two flags, one for whether that day's image is available and one for
 * whether its text is available. It is a plain mutable holder with getters, setters and a
 * toString, and it does no checks.
 */
package com.garnolio.valentinesweek.model;

/**
 * Model class for storing a day and whether its image and text are available
 */
public class ContentCompletionStateModel {
    /**
     * Day
     */
    private String day;
    /**
     * Whether the day's image is available
     */
    private boolean isDayImageAvailable;
    /**
     * Whether the day's text is available
     */
    private boolean isDayTextAvailable;

    /**
     * Stores all three values as given; day is not checked against any set of day names, so any
     * string, including null, is accepted.
     */
    public ContentCompletionStateModel(String day, boolean isDayImageAvailable, boolean isDayTextAvailable) {
        this.day = day;
        this.isDayImageAvailable = isDayImageAvailable;
        this.isDayTextAvailable = isDayTextAvailable;
    }

    /**
     * Leaves day null and both flags false until the setters are called.
     */
    public ContentCompletionStateModel() {
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isDayImageAvailable() {
        return isDayImageAvailable;
    }

    public void setDayImageAvailable(boolean dayImageAvailable) {
        isDayImageAvailable = dayImageAvailable;
    }

    public boolean isDayTextAvailable() {
        return isDayTextAvailable;
    }

    public void setDayTextAvailable(boolean dayTextAvailable) {
        isDayTextAvailable = dayTextAvailable;
    }

    @Override
    public String toString() {
        // Prints day in single quotes, so a null day shows as 'null'.
        return "ContentCompletionStateModel{" +
                "day='" + day + '\'' +
                ", isDayImageAvailable=" + isDayImageAvailable +
                ", isDayTextAvailable=" + isDayTextAvailable +
                '}';
    }
}
