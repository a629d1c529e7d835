/*
 * Stores reminders in tab_remind_info, opened by RemindDbHelper and reached through one instance
 * made on the first getInstance call, with msgId as the key that every update and delete matches
 * on. cursorToRemind maps a row to a RemindEntity field by field, and queryReminds lists one
 * user's reminders for a device with the newest id first. updateRemind rewrites every field except
 * msgId. insertRemind appends without checking for an existing msgId, while saveOrReplace first
 * deletes any rows with that msgId.
 */
package com.jalriren.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalriren.app.database.RemindDbHelper;
import com.jalriren.app.ui.entity.RemindEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: the remind dao of the remind table
 */
public class RemindDao {
    private static RemindDao instance;
    private static RemindDbHelper dbHelper;

    /**
     * instance a remind's dao
     */
    public synchronized static RemindDao getInstance(Context context) {
        if (instance == null) {
            instance = new RemindDao(context);
        }
        return instance;
    }

    private RemindDao(Context context) {
        this.dbHelper = new RemindDbHelper(context);
    }

    /**
     * Reads columns by name, so the cursor must include all of them, as the null projection in
     * queryReminds does; the localurl column feeds setLocalUrl.
     */
    private RemindEntity cursorToRemind(Cursor cursor) {
        RemindEntity entity = new RemindEntity();
        entity.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        entity.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
        entity.setDate(cursor.getString(cursor.getColumnIndex("date")));
        entity.setWeek(cursor.getString(cursor.getColumnIndex("week")));
        entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        entity.setAction(cursor.getString(cursor.getColumnIndex("action")));
        entity.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        entity.setLocalUrl(cursor.getString(cursor.getColumnIndex("localurl")));
        return entity;
    }

    /**
     * query reminds by user id and its imei.
     */
    public synchronized List<RemindEntity> queryReminds(String userId, String imei) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both userId and imei must match; ordering by id descending puts the most recently
        // inserted reminder first.
        Cursor cursor = db.query("tab_remind_info", null, "userId=? and imei=?",
                new String[]{userId, imei}, null,
                null, "id desc");
        List<RemindEntity> list = new ArrayList<RemindEntity>();
        while (cursor.moveToNext()) {
            list.add(cursorToRemind(cursor));
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * delete the remind's record
     */
    public boolean deleteRemind(RemindEntity remindEntity) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Removes every row with the entity's msgId; true means at least one row was removed.
        int i = db.delete("tab_remind_info", "msgId=?", new String[]{remindEntity.getMsgId()});
        return i > 0;
    }

    /**
     * Inserts the remind, replacing any row with the same msgId.
     */
    public synchronized void saveOrReplace(RemindEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("msgId", entity.getMsgId());
        cv.put("userId", entity.getUserId());
        cv.put("imei", entity.getImei());
        cv.put("time", entity.getTime());
        cv.put("date", entity.getDate());
        cv.put("week", entity.getWeek());
        cv.put("url", entity.getUrl());
        cv.put("action", entity.getAction());
        cv.put("remark", entity.getRemark());
        cv.put("localurl", entity.getLocalUrl());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete clears all earlier rows with this msgId, so replace then adds one fresh row
        // for it whether or not the table enforces msgId as unique.
        db.delete("tab_remind_info", "msgId=?", new String[]{entity.getMsgId()});
        db.replace("tab_remind_info", null, cv);
    }

    /**
     * insert a remind information.
     */
    public synchronized void insertRemind(RemindEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("msgId", entity.getMsgId());
        cv.put("userId", entity.getUserId());
        cv.put("imei", entity.getImei());
        cv.put("time", entity.getTime());
        cv.put("date", entity.getDate());
        cv.put("week", entity.getWeek());
        cv.put("url", entity.getUrl());
        cv.put("action", entity.getAction());
        cv.put("remark", entity.getRemark());
        cv.put("localurl", entity.getLocalUrl());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Calling this twice with the same msgId stores two rows; saveOrReplace avoids that.
        db.insert("tab_remind_info", null, cv);
    }

    /**
     * update the information of the remind.
     */
    public synchronized void updateRemind(RemindEntity entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userId", entity.getUserId());
        cv.put("imei", entity.getImei());
        cv.put("time", entity.getTime());
        cv.put("date", entity.getDate());
        cv.put("week", entity.getWeek());
        cv.put("url", entity.getUrl());
        cv.put("action", entity.getAction());
        cv.put("remark", entity.getRemark());
        cv.put("localurl", entity.getLocalUrl());

        // msgId selects the rows and is not itself changed; if nothing matches, the table is left
        // as it was.
        db.update("tab_remind_info", cv, "msgId=?", new String[]{entity.getMsgId()});
    }
}
