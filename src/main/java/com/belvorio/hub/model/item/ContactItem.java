package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

/**
 * The id argument is stored as the title. Parameter order is name, phone, then email.
 */
public class ContactItem extends BaseItem {
    private String name;
    private String email;
    private String phone;

    public ContactItem(String id, String name, String phone, String email, String data2) {
        super(id);
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

}
