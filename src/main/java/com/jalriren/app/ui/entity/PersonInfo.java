/*
 * Holds the signed-in user's identity and location: user id, nickname, country code and phone
 * number, sex, birthday, device ids, and a location object kept alongside separate coordinates.
 * getFullPhone joins country code and phone number into one string, which OldPersonInfo uses to
 * build per-user preference keys, reloading both parts from shared preferences when either is
 * empty. It also supplies the CREATE TABLE statement for the person table.
 */
package com.jalriren.app.ui.entity;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;

public class PersonInfo {
    private String userId;
    private String nickname;
    private String countryCode;
    private String phoneNumber;
    private String sex;
    private String birthday;
    private String imei;
    private String udid;
    /**
     * Kept apart from latitude and longitude; setting one does not update the other.
     */
    private BDLocation location;
    private double latitude;
    private double longitude;

    public static String getPersonInfoTableSql() {
        // The table also has createTime and headerUrl columns, and SQLite assigns personId on
        // insert.
        return "CREATE table IF NOT EXISTS tab_person_info ("
                + "  personId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " userId TEXT, "
                + " nickname TEXT, "
                + " countryCode TEXT, "
                + " phoneNumber TEXT,"
                + "sex TEXT," + " birthday TEXT, "
                + " imei TEXT,"
                + " udid TEXT,"
                + " createTime INTEGER DEFAULT 0, "
                + " headerUrl TEXT )";
    }

    /**
     * @return the location
     */
    public BDLocation getLocation() {
        return location;
    }

    /**
     * @return 国家码 + 电话号码
     */
    public String getFullPhone(Context context) {
        // If either part is empty, both are reloaded from preferences together, so an in-memory
        // part that was present is replaced as well.
        if (StringUtils.isEmpty(countryCode) || StringUtils.isEmpty(phoneNumber)) {
            PrefsHelper pref = PrefsHelper.of(context);
            countryCode = pref.getString("country_code");
            phoneNumber = pref.getString("phone_number");
        }
        // Empty parts become "" before joining; e.g. "86" and "1234" give "861234", and with
        // nothing stored the result is an empty string.
        if (StringUtils.isEmpty(countryCode)) {
            countryCode = "";
        }
        if (StringUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }
        return (countryCode + phoneNumber);
    }

    /**
     * x is stored as latitude and y as longitude, the same order getCoordinates returns.
     */
    public void setCoordinates(double x, double y) {
        this.latitude = x;
        this.longitude = y;
    }

    public void setLocation(BDLocation locaiton) {
        this.location = locaiton;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @param imei the imei to set
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * @return the imei
     */
    public String getImei() {
        return imei;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @param string
     */
    public void setPhoneNumber(String string) {
        this.phoneNumber = string;
    }

    /**
     * @return
     */
    public double[] getCoordinates() {
        // Returns a new two-element array each call, with latitude at index 0 and longitude at
        // index 1.
        return new double[]{latitude, longitude};
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void noop(String message) {
        //NOOP
    }

    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
