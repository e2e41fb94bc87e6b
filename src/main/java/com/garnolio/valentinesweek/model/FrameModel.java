package com.garnolio.valentinesweek.model;

/**
 * A frame that can be laid over the day's picture, with the thumbnail shown in the frame strip
 */
public class FrameModel {

    private int imageId;

    private int thumbId;

    private String name;

    public FrameModel(int imageId, int thumbId, String name) {
        this.imageId = imageId;
        this.thumbId = thumbId;
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public int getThumbId() {
        return thumbId;
    }

    public String getName() {
        return name;
    }
}
