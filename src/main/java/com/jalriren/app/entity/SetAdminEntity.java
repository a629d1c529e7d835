/*
 * Carries an image URL, a name, a username and a udid for one entry as a plain mutable bean, with
 * no table SQL. toString prints all four fields, which helps with logging.
 */
package com.jalriren.app.entity;

public class SetAdminEntity {
    private String iamgeUrl;
    private String name;
    private String username;
    private String udid;

    public String getIamgeUrl() {
        return iamgeUrl;
    }

    public String getName() {
        return name;
    }

    public String getUdid() {
        return udid;
    }

    public String getUsername() {
        return username;
    }

    public void setIamgeUrl(String iamgeUrl) {
        this.iamgeUrl = iamgeUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Prints every field, showing nulls as "null".
     */
    @Override
    public String toString() {
        return "SetAdminEntity [iamgeUrl=" + iamgeUrl + ", name=" + name + ", username=" + username + ", udid=" + udid + "]";
    }


}
