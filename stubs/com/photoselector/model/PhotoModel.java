// A small replacement for the library PhotoSelector, written from the app's callers: one picked
// image, handed back in the picker's result by its file path.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
