/*
 * Title-only entry with no state beyond BaseItem's title.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

public class PlainItem extends BaseItem {
    public PlainItem(String title) {
        super(title);
    }
}
