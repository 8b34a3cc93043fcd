/*
 * Holds two strings for data binding. Both are set only through constructors, and since there are
 * no setters, nothing ever sends a change notification.
 */
package com.belvorio.hub.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class StringPair extends BaseObservable{
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    @Bindable
    private String first;

    @Bindable
    private String second;

    public StringPair() {
    }

    public StringPair(String first) {
        this.first = first;
    }
}
