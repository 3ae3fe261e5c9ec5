/*
 * A replacement for the maker's own image picker (not served by any registry): one picked image,
 * as a file path the app can read.
 */
package com.pelrotro.imagepicker.model;

public class Picker_Image {

    private final String path;

    public Picker_Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
