/*
 * Bundles a list of per-day content entries with name, email, code and content strings for a user
 * and a surprizee. Every field is a plain mutable value read and written through getters and
 * setters, with no validation and no copying.
 */
package com.garnolio.valentinesweek.model;

import java.util.ArrayList;

/**
 * Model class to store the day contents together with user and surprizee details
 */
public class ContentModel {

    /**
     * The setter and the constructor store this list by reference and the getter hands it back as
     * is, so changes made through any holder of the list show up here.
     */
    private ArrayList<DayContentModel> contentModelList;

    private String userName;

    private String userEmail;

    private String surprizeeName;

    private String surprizeeEmail;

    private String surprizeeCode;

    private String surprizeeContent;

    /**
     * Sets only the list; the six string fields stay null until their setters are called.
     */
    public ContentModel(ArrayList<DayContentModel> contentModelList) {
        this.contentModelList = contentModelList;
    }

    /**
     * Leaves every field null, including the list, so a caller of getContentModelList on such an
     * object gets null back.
     */
    public ContentModel() {
    }

    public ArrayList<DayContentModel> getContentModelList() {
        return contentModelList;
    }

    public void setContentModelList(ArrayList<DayContentModel> contentModelList) {
        this.contentModelList = contentModelList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getSurprizeeName() {
        return surprizeeName;
    }

    public void setSurprizeeName(String surprizeeName) {
        this.surprizeeName = surprizeeName;
    }

    public String getSurprizeeEmail() {
        return surprizeeEmail;
    }

    public void setSurprizeeEmail(String surprizeeEmail) {
        this.surprizeeEmail = surprizeeEmail;
    }

    public String getSurprizeeCode() {
        return surprizeeCode;
    }

    public void setSurprizeeCode(String surprizeeCode) {
        this.surprizeeCode = surprizeeCode;
    }

    public String getSurprizeeContent() {
        return surprizeeContent;
    }

    public void setSurprizeeContent(String surprizeeContent) {
        this.surprizeeContent = surprizeeContent;
    }

    @Override
    public String toString() {
        // Renders the list through its own toString, so each DayContentModel's toString appears
        // inline; strings are wrapped in single quotes, so a null field prints as 'null'.
        return "ContentModel{" +
                "contentModelList=" + contentModelList +
                ", userName='" + userName + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", surprizeeName='" + surprizeeName + '\'' +
                ", surprizeeEmail='" + surprizeeEmail + '\'' +
                ", surprizeeCode='" + surprizeeCode + '\'' +
                ", surprizeeContent='" + surprizeeContent + '\'' +
                '}';
    }
}
