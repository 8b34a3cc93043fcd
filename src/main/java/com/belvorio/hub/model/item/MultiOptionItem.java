/*
 * Titled entry holding a list of MultiOption choices. The list reference is stored as given, so
 * later changes by the caller show through getOptions.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.model.BaseItem;

import java.util.List;

public class MultiOptionItem extends BaseItem {
    private List<MultiOption> options;

    public MultiOptionItem(String title, List<MultiOption> options) {
        super(title);
        this.options = options;
    }

    public List<MultiOption> getOptions() {
        return options;
    }

}
