/*
 * Title-only entry; its sole state is the inherited title.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

public class LabelItem extends BaseItem {
    public LabelItem(String title) {
        super(title);
    }
}
