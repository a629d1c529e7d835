/*
 * Represents one phone-book contact for list display and selection, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor form a pair that
 * must handle the same fields in the same order, and CREATOR connects the platform to that
 * constructor. The table from getCreateTableSQL keeps only name and number. letter, itemId and
 * both selection flags are not stored in it.
 */
package com.jalriren.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 常用联系人列表
 * 
 */
public class SystemContactsEntity implements Parcelable {
	private int id;
	private String contactsName;
	private String phoneNumber;
	private String letter; // 首字母
	private String itemId = ""; // item唯一标示
	private boolean selected = false;// 用于被邀请用户当中选中的 电话号码
	private boolean deleteSelected = false; // 判断电话簿列表是否被选中要删除

	public static final String DB_TABLE_NAME = "tab_contacts";

	public static String getCreateTableSQL() {

		return "CREATE table IF NOT EXISTS " + DB_TABLE_NAME + " ( "
				+ " id  INTEGER PRIMARY KEY AUTOINCREMENT, " + "name"
				+ " TEXT, " + " number TEXT" + ")";
	}

	public SystemContactsEntity() {
	}


	/**
	 * Reads in the same order writeToParcel writes: name, number, letter, id, itemId, then the two
	 * flags as bytes. Any nonzero byte means true. Reordering only one side shifts every later
	 * value.
	 */
	SystemContactsEntity(Parcel in) {
		contactsName = in.readString();
		phoneNumber = in.readString();
		letter = in.readString();
		id = in.readInt();
		itemId = in.readString();
		selected = in.readByte() != 0;
		deleteSelected = in.readByte() != 0;
	}

	public String getContactsName() {
		return contactsName;
	}

	public int getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getLetter() {
		return letter;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public boolean isDeleteSelected() {
		return deleteSelected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public void setDeleteSelected(boolean deleteSelected) {
		this.deleteSelected = deleteSelected;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactsName);
		dest.writeString(phoneNumber);
		dest.writeString(letter);
		dest.writeInt(id);
		dest.writeString(itemId);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (deleteSelected ? 1 : 0));
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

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
