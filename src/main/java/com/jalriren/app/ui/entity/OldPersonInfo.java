/*
 * Holds profile data for a person shown in the app: account name, device number, nickname, sex,
 * birthday, avatar URL, mobile, position and admin state. It also gives the CREATE TABLE statement
 * for its local table. The remark is more than a stored field: getRemark and getRemarkOf look up a
 * remark in shared preferences under a key built from the signed-in user's full phone and the
 * other person's username, and fall back to the stored remark. getIsAdmin gives the admin flag as
 * the "1" or "0" text written to the isAdmin column.
 */
package com.jalriren.app.ui.entity;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.util.PrefsHelper;

public class OldPersonInfo {
    public int age;                    //年龄
    private String username;        //用户账号名
    private String remark;
    private String imei;            //设备号
    private String nickname; //昵称
    private String sex;                //性别
    private String headerUrl;        //头像地址
    private String birthday;        //生日
    private PositionEntity position;//位置信息
    private String mobile;
    public boolean isDianxin;
    public boolean commonCoord;

    private boolean admin = false;//是否是管理员

    public int retryLimit = 10;
    public boolean loaded = false;



    //无参  初始化
    public OldPersonInfo() {
    }

    /**
     * oldId and createTime are accepted but not stored.
     */
    public OldPersonInfo(long oldId, String username, String imei, String nickname, String sex,
                         String birthday, String headerUrl, String mobile, long createTime) {
        super();
        this.username = username;
        this.imei = imei;
        this.nickname = nickname;
        this.sex = sex;
        this.birthday = birthday;
        this.headerUrl = headerUrl;
        this.mobile = mobile;
    }

    /**
     * 老人信息表建表SQL语句
     *
     * @return
     */

    public static String getOldInfoTableSql() {
        // SQLite assigns the oldId key on insert, and createTime defaults to 0 when not supplied;
        // isAdmin is stored as text, matching getIsAdmin.
        return "CREATE table IF NOT EXISTS tab_old_info ("
                + "  oldId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " username TEXT, "
                + " imei TEXT, "
                + " nickname TEXT, "
                + " sex TEXT,"
                + " birthday TEXT," + " createTime INTEGER DEFAULT 0, "
                + " headerUrl TEXT,"
                + " mobile TEXT,"
                + " isAdmin TEXT)";
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    /**
     * Returns the remark the signed-in user saved for toUsername; e.g. full phone "861234" and
     * toUsername "bob" read the key "861234_bob_remark". If the key is absent or the lookup
     * throws, the stored remark field is returned.
     */
    public String getRemarkOf(String toUsername) {
        String ret = remark;
        try {
            BaseApplication app = BaseApplication.getInstance();
            // getFullPhone reloads a missing country code or phone number from preferences before
            // building the key.
            String currentUsername = app.userSession.getFullPhone(app);
            String prefKey = currentUsername + "_" + toUsername + "_remark";
            ret = PrefsHelper.of(app).getString(prefKey, ret);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    public void setPosition(PositionEntity position) {
        this.position = position;
    }

    public void setAdmin(boolean isAdmin) {
        this.admin = isAdmin;
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param headerUrl the headerUrl to set
     */
    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        // Same lookup as getRemarkOf with this person's own username as the target, so a value
        // saved in preferences overrides whatever setRemark stored.
        String ret = remark;
        try {
            BaseApplication app = BaseApplication.getInstance();
            String currentUsername = app.userSession.getFullPhone(app);
            //读备注
            String prefKey = currentUsername + "_" + username + "_remark";
            ret = PrefsHelper.of(app).getString(prefKey, ret);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    /**
     * @param birthday the birthday to set
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * @return the position
     */
    public PositionEntity getPosition() {
        return position;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * @param imei the imei to set
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Text form of the admin flag for the isAdmin TEXT column: "1" when admin, "0" otherwise.
     */
    public String getIsAdmin() {
        return admin ? "1" : "0";
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
