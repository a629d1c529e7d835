/*
 * Carries one reminder: message id, user id, device imei, time, date and week text, a remote url
 * with a local copy path, an action and a remark, all stored as strings. It is Serializable, and
 * getRemindTableSql gives the statement for the table that holds these fields.
 */
package com.jalriren.app.ui.entity;

import java.io.Serializable;

/**
 * 提醒信息实体
 */
public class RemindEntity implements Serializable {

    /**
     * A fixed serialization version, so serialized instances stay readable across builds while
     * this value is unchanged.
     */
    private static final long serialVersionUID = -3646766821730965973L;
    private String msgId;
    private String userId;
    private String imei;
    private String time;
    private String date;
    private String week;
    private String url;
    private String action;
    private String remark;
    private String localUrl;

    public static String getRemindTableSql() {
        // The autoincrement id column has no field here; localUrl maps to the column localurl,
        // which SQLite matches case-insensitively.
        return "CREATE table IF NOT EXISTS tab_remind_info ("
                + "  id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " msgId TEXT, "
                + " userId TEXT, "
                + " imei TEXT, "
                + " time TEXT,"
                + " date TEXT,"
                + " week TEXT, "
                + " url TEXT,"
                + " action TEXT,"
                + " remark TEXT,"
                + " localurl TEXT)";
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

}
