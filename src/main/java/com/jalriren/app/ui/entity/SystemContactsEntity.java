/*
 * Holds one contact from the device address book, with name, phone, email, a type code and a
 * remark, plus selected and checked flags for list selection. It implements Parcelable so
 * instances can travel in Bundles and Intents. The private Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR connects the two.
 */
package com.jalriren.app.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统通讯录 实体类
 * 包括 电话、邮箱、联系人等
 * 增加选择属性
 */
public class SystemContactsEntity implements Parcelable {

    private String name;
    private String phone;
    private String email;
    private int type;
    /**
     * Starts empty rather than null and travels through the parcel with the other fields.
     */
    private String remark = "";
    private boolean selected = false;
    private boolean checked = false;

    public SystemContactsEntity() {
    }

    /**
     * Must read the same types in the same order as writeToParcel writes them: three strings, an
     * int, a string, then two bytes. Changing one side without the other shifts every later field.
     */
    private SystemContactsEntity(Parcel in) {
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        type = in.readInt();
        remark = in.readString();
        // Booleans travel as bytes, written as 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        selected = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel contains no file descriptors.
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(type);
        dest.writeString(remark);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * Parcelable requires this field; the framework uses it to rebuild single instances and typed
     * arrays when unparceling.
     */
    public static final Creator<SystemContactsEntity> CREATOR = new Creator<SystemContactsEntity>() {

        @Override
        public SystemContactsEntity createFromParcel(Parcel source) {
            return new SystemContactsEntity(source);
        }

        @Override
        public SystemContactsEntity[] newArray(int size) {
            return new SystemContactsEntity[size];
        }
    };

}
