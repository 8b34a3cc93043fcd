package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

/**
 * Row with a title and two values: v1 becomes firstValue and v2 becomes secondValue.
 */
public class PairItem extends BaseItem {
    private String firstValue;
    private String secondValue;

    public PairItem(String title, String v1, String v2) {
        super(title);
        firstValue = v1;
        secondValue = v2;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }
}
