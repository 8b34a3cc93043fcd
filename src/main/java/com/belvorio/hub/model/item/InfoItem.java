/*
 * Title-only entry that adds no fields or behaviour to BaseItem.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

public class InfoItem extends BaseItem {
    public InfoItem(String title) {
        super(title);
    }
}
