/*
 * The protected constructor passes a null title. The private text field is never assigned, so
 * getText returns null.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

public class PlaceholderItem extends BaseItem {
    private String text;

    protected PlaceholderItem() {
        super(null);
    }

    public String getText() {
        return text;
    }
}
