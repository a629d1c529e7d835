/*
 * Stores wearer profiles in tab_old_info, opened by UserDbHelper and reached through one instance
 * made on the first getInstance call. insertUser writes a profile's fields. queryByImei reads back
 * the row with the highest oldId for a device IMEI and turns it into an OldPersonInfo through
 * cursorToUser.
 */
package com.jalriren.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalriren.app.database.UserDbHelper;
import com.jalriren.app.ui.entity.OldPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * UserDao
 */
public class OldUserDao {
    /**
     * Created by getInstance on its first call; later contexts are ignored.
     */
    private static OldUserDao instance;
    private static UserDbHelper dbHelper;

    /**
     * instance an user dao.
     */
    public synchronized static OldUserDao getInstance(Context context) {
        if (instance == null) {
            instance = new OldUserDao(context);
        }
        return instance;
    }

    private OldUserDao(Context context) {
        this.dbHelper = new UserDbHelper(context);
    }

    /**
     * obtain the user entity.
     */
    private OldPersonInfo cursorToUser(Cursor cursor) {

        // Every column named here must be present in the row, so the query uses a null projection.
        long oldId = cursor.getLong(cursor.getColumnIndex("oldId"));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String imei = cursor.getString(cursor.getColumnIndex("imei"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String sex = cursor.getString(cursor.getColumnIndex("sex"));
        String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        String headerUrl = cursor.getString(cursor.getColumnIndex("headerUrl"));

        OldPersonInfo oldPersonInfo = new OldPersonInfo(oldId, username, imei, nickname, sex, birthday, headerUrl, mobile, createTime);
        // OldInfoActivity saves the wearer's name as nickname and remark; the table has no remark column.
        oldPersonInfo.setRemark(nickname);
        // Only the stored text "1" marks an admin; null or any other value gives false.
        oldPersonInfo.setAdmin("1".equals(cursor.getString(cursor.getColumnIndex("isAdmin"))));

        return oldPersonInfo;
    }

    /**
     * query the newest user with the given imei
     */
    public OldPersonInfo queryByImei(String mMobile) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // With several rows for one IMEI, the descending order puts the highest oldId first.
            Cursor cursor = db.query("tab_old_info", null, "imei=?", new String[]{mMobile}, null,
                    null, "oldId desc");
            List<OldPersonInfo> list = new ArrayList<OldPersonInfo>();
            // Only one row is read, so the list holds at most one entry; no row or a failure gives
            // null.
            if (cursor.moveToNext()) {
                list.add(cursorToUser(cursor));
            }
            cursor.close();
            return list.size() > 0 ? list.get(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * insert an user information.
     */
    public void insertUser(OldPersonInfo oldPersonInfo) {
        // oldId and createTime are not supplied here, so SQLite fills them from their column
        // definitions.
        ContentValues cv = new ContentValues();
        cv.put("username", oldPersonInfo.getUsername());
        cv.put("nickname", oldPersonInfo.getNickname());
        cv.put("imei", oldPersonInfo.getImei());
        cv.put("sex", oldPersonInfo.getSex());
        cv.put("birthday", oldPersonInfo.getBirthday());
        cv.put("headerUrl", oldPersonInfo.getHeaderUrl());
        cv.put("mobile", oldPersonInfo.getMobile());
        // Stored as given; cursorToUser treats only the text "1" as admin.
        cv.put("isAdmin", oldPersonInfo.getIsAdmin());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("tab_old_info", null, cv);
    }

}
