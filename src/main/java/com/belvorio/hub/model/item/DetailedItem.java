package com.belvorio.hub.model.item;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.model.BaseItem;

import java.util.List;

/**
 * Constructor order is code, title, subtitle. options is never set in this class, so getOptions
 * returns null.
 */
public class DetailedItem extends BaseItem {
    private String subtitle;
    private String code;
    private List<MultiOption> options;

    public DetailedItem(String code, String t1, String t2) {
        super(t1);
        subtitle = t2;
        this.code = code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<MultiOption> getOptions() {
        return options;
    }

    public String getCode() {
        return code;
    }

}
