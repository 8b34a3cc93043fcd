/*
 * Title-only entry that adds nothing to BaseItem.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

public class SimpleItem extends BaseItem {

    public SimpleItem(String title) {
        super(title);
    }

}
