/*
 * Holds one day's picture file name, its three text parts, and its day, date and year. All values
 * are strings, set and read through plain getters and setters that do no checks.
 */
package com.garnolio.valentinesweek.model;

/**
 * One day's content, stored by Gson in the content data file
 */
public class DayContentModel {

    /**
     * Gson reads and writes these fields by name, so renaming a field changes its key in the
     * stored data. Data saved under the old name would then no longer fill it.
     */
    private String day;

    private String date;

    private String year;

    /**
     * Only the file name is kept here, not the image itself.
     */
    private String imageFileName;

    private String textTop;

    private String textMiddle;

    private String textBottom;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getTextTop() {
        return textTop;
    }

    public void setTextTop(String textTop) {
        this.textTop = textTop;
    }

    public String getTextMiddle() {
        return textMiddle;
    }

    public void setTextMiddle(String textMiddle) {
        this.textMiddle = textMiddle;
    }

    public String getTextBottom() {
        return textBottom;
    }

    public void setTextBottom(String textBottom) {
        this.textBottom = textBottom;
    }
}
