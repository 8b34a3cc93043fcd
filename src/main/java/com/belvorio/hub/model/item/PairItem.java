/*
 * Holds two strings fixed at construction, with no setters. The constructor order is title,
 * firstValue, secondValue, so swapping arguments swaps what the two getters return.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

/**
 * Row with a title and two values, firstValue and secondValue.
 */
public class PairItem extends BaseItem {
    private String firstValue;
    private String secondValue;

    public PairItem(String title, String firstValue, String secondValue) {
        super(title);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }
}
