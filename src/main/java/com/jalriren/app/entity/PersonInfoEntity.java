/*
 * Holds a person's profile as a mutable bean, together with the SQL for its table. It also holds
 * three location fields (map point, address info and the raw BDLocation) that have no table
 * columns. getUsername derives the account name from the country code and phone number. If either
 * is missing, it reloads both from SharedPrefs and writes the loaded values back into the fields.
 * OldInfoEntity uses getUsername to build its remark keys, so changing the username format also
 * changes those keys.
 */
package com.jalriren.app.entity;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.jalriren.app.util.SharedPrefs;
import com.jalriren.app.util.StringUtil;

public class PersonInfoEntity {
    private long personId;
    private String userId;
    private String nickname;
    private String countryCode;
    private String phoneNumber;
    private String sex;
    private String birthday;
    private String imei;
    private String udid;
    private String headerUrl;
    private long createTime;
    private LatLng myPosition; //记录当前位置
    private PositionInfo positionInfo;  //记录当前地址
    private BDLocation bdLocation;   // 记录当前纬度

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    public PositionInfo getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public LatLng getMyPosition() {
        return myPosition;
    }

    public void setMyPosition(LatLng myPosition) {
        this.myPosition = myPosition;
    }

    public static final String DB_TABLE_NAME = "tab_person_info";

    /**
     * Stores imei and udid as separate columns. personId autoincrements, createTime defaults to 0,
     * and no column holds position data.
     */
    public static String getCreateTableSQL() {

        return "CREATE table IF NOT EXISTS " +
                DB_TABLE_NAME + " ( " + " "
                + "personId" + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userId" + " TEXT, "
                + " nickname TEXT, "
                + " countryCode TEXT, "
                + " phoneNumber TEXT,sex TEXT, birthday TEXT, "
                + " imei TEXT, " + "udid TEXT, " + "createTime" + " INTEGER DEFAULT 0, "
                + " headerUrl TEXT" + " )";
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    // 用户名为国家代码加手机号，缺失时从本地存储中读取
    public String getUsername(Context context) {

        // If either part is empty, both parts are reloaded from the keys country_code and
        // phone_number. This overwrites even the part that was already set, so the change shows in
        // the later getters.
        if(StringUtil.isEmpty(countryCode) || StringUtil.isEmpty(phoneNumber)){
            SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);
            countryCode = sharedPrefs.getString("country_code");
            phoneNumber = sharedPrefs.getString("phone_number");
        }

        // Whatever StringUtil treats as empty becomes "", so the result is never null. With
        // nothing stored, the username is "".
        if (StringUtil.isEmpty(countryCode)) {
            countryCode = "";
        }
        if(StringUtil.isEmpty(phoneNumber)){
            phoneNumber = "";
        }
        // The two parts are joined with no separator. For example, countryCode "86" and
        // phoneNumber "5551234" give "865551234".
        return countryCode + phoneNumber;

    }

}
