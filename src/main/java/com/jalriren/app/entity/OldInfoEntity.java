/*
 * Describes a device record, keyed by oldId and imei, as a mutable bean, together with the SQL for
 * its table. Most accessors are plain, but getNickname looks up a remark in SharedPrefs. The key
 * is built from the current account's username, taken from PersonInfoEntity.getUsername through
 * BaseApplication, plus an imei, so the result depends on the current person info. The online
 * flag, the position fields and the public fields have no column in the table built by
 * getCreateTableSQL.
 */
package com.jalriren.app.entity;

import com.baidu.mapapi.model.LatLng;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.util.SharedPrefs;

public class OldInfoEntity {
	private long oldId;
	private String imei;
	private String nickname;
	private String sex;
	private String birthday;
	private long createTime;
	private String headerUrl;
	private String username;
	private boolean isOnline = false;
	private String mobile;
    private String isAdmin;

    /**
     * Backs the isAdmin TEXT column. The value is a string, not a boolean, so callers must compare
     * its text.
     */
    public String getAdmin() {
        return isAdmin;
    }

    public void setAdmin(String admin) {
        isAdmin = admin;
    }

    private PositionInfo positionInfo;

    public PositionInfo getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	// 在地图上显示老人点的位置
	private LatLng myPosition;
	
	public LatLng getMyPosition() {
        return myPosition;
    }

    public void setMyPosition(LatLng myPosition) {
        this.myPosition = myPosition;
    }

    /**
     * Public mutable fields with defaults of 10, 0 and false. They have no accessors.
     */
    public int phone_nums = 10;  //默认是10个
	public int is_audio;
	public boolean is_dianxin = false;

	public static final String DB_TABLE_NAME = "tab_old_info";

	/**
	 * oldId is an autoincrement primary key, so a row inserted without it gets a generated id.
	 */
	public static String getCreateTableSQL() {

		return "CREATE table IF NOT EXISTS " + DB_TABLE_NAME + " ( " + " "
				+ "oldId" + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "username" + " TEXT, " + " imei TEXT, " + " nickname TEXT, "
				+ " sex TEXT, birthday TEXT, " + "createTime"
				+ " INTEGER DEFAULT 0, " + " headerUrl TEXT, "
				+ "mobile TEXT, " + "isAdmin TEXT"
				+ ")";
	}

	public OldInfoEntity() {
	}

	/**
	 * Leaves mobile, isAdmin and the position fields null, and leaves isOnline false.
	 */
	public OldInfoEntity(long oldId, String username, String imei,
			String nickname, String sex, String birthday, String headerUrl,
			String museName, long createTime) {
		super();
		this.oldId = oldId;
		this.username = username;
		this.imei = imei;
		this.nickname = nickname;
		this.sex = sex;
		this.birthday = birthday;
		this.headerUrl = headerUrl;
		this.createTime = createTime;

	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public long getOldId() {
		return oldId;
	}

	public void setOldId(long oldId) {
		this.oldId = oldId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	// 优先返回当前用户为该设备设置的备注名
	public String getNickname() {

	    // The key is username + "_" + imei + "_remark". For example, username "15551234" and imei
	    // "A1" give "15551234_A1_remark". The stored nickname is returned when the key is absent.
	    try{
	        BaseApplication baseApplication = BaseApplication.getInstance();
	        SharedPrefs sharedPrefs = SharedPrefs.getInstance(baseApplication);
	        return   sharedPrefs.getString(baseApplication.getPersonInfo()
	                .getUsername(baseApplication) + "_" +imei+"_remark", nickname);
	    }catch (Exception e){
	        e.printStackTrace();
            return nickname;
        }
	}

	/**
	 * Same lookup, but the key uses the Imei argument instead of this object's imei. The fallback
	 * is still this object's own nickname.
	 */
	public String getNickname(String Imei) {

		try{
			BaseApplication baseApplication = BaseApplication.getInstance();
			SharedPrefs sharedPrefs = SharedPrefs.getInstance(baseApplication);
			return   sharedPrefs.getString(baseApplication.getPersonInfo()
					.getUsername(baseApplication) + "_" + Imei+"_remark", nickname);
		}catch (Exception e){
			e.printStackTrace();
			return nickname;
		}

	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
