/*
 * Titled entry holding a contact name and number, both fixed at construction. toString leaves out
 * the title: name "A" and number "1" print as PhoneCallResponse{name='A', number='1'}.
 */
package com.belvorio.hub.model.item;

import com.belvorio.hub.model.BaseItem;

public class PhoneCallResponse extends BaseItem {
    private String name;
    private String number;

    public PhoneCallResponse(String title, String name, String number) {
        super(title);
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "PhoneCallResponse{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
