/*
 * Plain holder for an administrator's image URL, name and username, set and read through getters
 * and setters; toString prints these three fields together with udid in one bracketed line.
 */
package com.jalriren.app.ui.entity;

/**
 * 设置管理员实体
 */
public class SetAdminEntity {

    private String imageUrl;
    private String name;
    private String username;
    private String udid;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "SetAdminEntity [iamgeUrl=" + imageUrl + ", name=" + name
                + ", username=" + username + ", udid=" + udid + "]";
    }
}
