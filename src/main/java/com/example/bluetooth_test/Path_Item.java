package com.example.bluetooth_test;

/**
 * One stored file in PathActivity's list: the name without extension, the full path and the icon.
 */
public class Path_Item {
    private String name;
    private String path;
    private int imageId;

    public Path_Item(String name, String path, int imageId) {
        this.name = name;
        this.path = path;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
