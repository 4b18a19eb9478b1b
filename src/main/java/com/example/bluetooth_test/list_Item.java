package com.example.bluetooth_test;

/**
 * One paired device in BluetoothActivity's list: its icon, name and address.
 */
public class list_Item {
    private String name;
    private String address;
    private int imageId;

    public list_Item(String name, String address, int imageId) {
        this.name = name;
        this.address = address;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getImageId() {
        return imageId;
    }
}
