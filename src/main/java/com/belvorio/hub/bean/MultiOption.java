/*
 * A generic list-row model that carries a name, two description lines, links, four loosely typed
 * values, a position index and a chosen flag. It can be data-bound and can be passed between
 * Android components as a Parcel. The setters for name, describe1, describe2, index and the chosen
 * flag notify bound views with a fixed property id, while the other setters only store their
 * value. DistanceComparator reads describe2 as distance text when sorting these options. Writing
 * to and reading from a Parcel follow one shared field order, so the two must change together.
 */
package com.belvorio.hub.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

public class MultiOption extends BaseObservable implements Parcelable{

    private int type;
    @Bindable
    private String name;
    @Bindable
    private String describe1;
    @Bindable
    private String describe2;
    private String url;
    private String picUrl;

    private String value1;
    private String value2;
    private long value3;
    private String value4;

    @Bindable
    private int index;
    @Bindable
    private boolean isChoose;

    public String getDescribe1() {
        return describe1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(23);
    }
    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }
    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }
    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }



    public String getValue4() {
        return value4;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public MultiOption() {

    }


    @Override
    public String toString() {
        return "MultiOption{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", describe1='" + describe1 + '\'' +
                ", describe2='" + describe2 + '\'' +
                ", url='" + url + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", value1='" + value1 + '\'' +
                ", value2='" + value2 + '\'' +
                ", value3=" + value3 +
                ", value4='" + value4 + '\'' +
                ", index=" + index +
                ", isChoose=" + isChoose +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve values in a fixed order that the Parcel constructor reads back one to one.
     * Adding, removing or reordering a field here without the same edit below shifts every later
     * value. The chosen flag is written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.describe1);
        dest.writeString(this.describe2);
        dest.writeString(this.url);
        dest.writeString(this.picUrl);
        dest.writeString(this.value1);
        dest.writeString(this.value2);
        dest.writeLong(this.value3);
        dest.writeString(this.value4);
        dest.writeInt(this.index);
        dest.writeByte(this.isChoose ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, and turns any nonzero byte into
     * true for the chosen flag.
     */
    protected MultiOption(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.describe1 = in.readString();
        this.describe2 = in.readString();
        this.url = in.readString();
        this.picUrl = in.readString();
        this.value1 = in.readString();
        this.value2 = in.readString();
        this.value3 = in.readLong();
        this.value4 = in.readString();
        this.index = in.readInt();
        this.isChoose = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, for example when a
     * MultiOption is put into an Intent or Bundle.
     */
    public static final Parcelable.Creator<MultiOption> CREATOR = new Parcelable.Creator<MultiOption>() {
        @Override
        public MultiOption createFromParcel(Parcel source) {
            return new MultiOption(source);
        }

        @Override
        public MultiOption[] newArray(int size) {
            return new MultiOption[size];
        }
    };

    public void setDescribe1(String describe1) {
        this.describe1 = describe1;
        notifyPropertyChanged(10);
    }

    public String getDescribe2() {
        return describe2;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    /**
     * Describe2 also serves as the distance text that DistanceComparator sorts by: "1.2km" parses
     * to 1200 meters, "300m" to 300, and an empty value counts as 0.
     */
    public void setDescribe2(String describe2) {
        this.describe2 = describe2;
        notifyPropertyChanged(11);
    }

    public int getIndex() {
        return index;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
        notifyPropertyChanged(17);
    }

    public void setIndex(int index) {
        this.index = index;
        notifyPropertyChanged(15);
    }

    public void setValue3(long value3) {
        this.value3 = value3;
    }
}
