/*
 * Base list entry that stores a title and marks each subclass as a ViewMarker.
 */
package com.belvorio.hub.model;

import com.belvorio.hub.mvp.ViewMarker;

public class BaseItem implements ViewMarker {

    protected String title;

    public BaseItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
