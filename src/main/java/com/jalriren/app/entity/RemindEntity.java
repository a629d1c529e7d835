/*
 * Holds one reminder as a serializable bean, together with the SQL for its table. Every field is a
 * String, including time, date and week, so any parsing happens in the callers.
 */
package com.jalriren.app.entity;

import java.io.Serializable;

public class RemindEntity implements Serializable {
	/**
	 * Changing this fixed serialVersionUID makes reminders serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -3646766821730965973L;

	private String msgId;
	private String imei;
	private String userId;
	private String time;
	private String url;
	private String action;
	private String date;
	private String week;
	private String remark;
	private String localUrl;

	public static final String DB_TABLE_NAME = "tab_remind_info";

	/**
	 * Adds an autoincrement id column that has no matching field. localUrl is stored in a column
	 * spelled localurl; SQLite column names are case-insensitive, so queries may use either
	 * spelling.
	 */
	public static String getCreateTableSQL() {

		return "CREATE table IF NOT EXISTS " + DB_TABLE_NAME + " ( " + " "
				+ "id" + "  INTEGER PRIMARY KEY AUTOINCREMENT, " + "msgId"
				+ " TEXT, " + " userId TEXT, " + " imei TEXT, "
				+ " time TEXT, date TEXT, week TEXT, " + " url TEXT, "
				+ "action TEXT, remark TEXT, localurl TEXT" + ")";
	}

	public String getAction() {
		return action;
	}

	public String getDate() {
		return date;
	}

	public String getImei() {
		return imei;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getRemark() {
		return remark;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public String getUserId() {
		return userId;
	}

	public String getWeek() {
		return week;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWeek(String week) {
		this.week = week;
	}

}
