/*
 * A selectable entry for a single-choice list that holds a label, a value and an icon resource id,
 * and tells bound views when its selected flag changes. Only the selected flag has a setter, so
 * the other fields are fixed once the item is built.
 */
package com.belvorio.hub.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * 单项选择
 */
public class ChoiceItem extends BaseObservable{

    private String label;
    private String value;
    private int iconRes;
    private boolean selected;

    public String getValue() {
        return value;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Bindable
    public String getLabel() {
        return label;
    }

    @Bindable
    public boolean isSelected() {
        return selected;
    }

    public ChoiceItem(){}

    /**
     * Argument order (label, value, selected, iconRes) differs from the field declaration order.
     * Callers must follow this signature.
     */
    public ChoiceItem(String label, String value, boolean selected, int iconRes) {
        this.label = label;
        this.value = value;
        this.selected = selected;
        this.iconRes = iconRes;
    }

    /**
     * Sends a fixed property id so bound views refresh the selected state. Nothing here clears
     * other items, so callers must keep only one item selected themselves.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(4);
    }
}
