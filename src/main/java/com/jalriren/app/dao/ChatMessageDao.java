/*
 * Stores chat messages and a message counter in the SQLite database opened by MessageDbHelper,
 * through one shared instance built on the first getInstance call. Messages go in through
 * insertMessage, which skips any msgId already present and stamps the row with the account read
 * from ImPrefs as owner. Later writes change only the state, the local file path or the
 * notification flag. Reads filter by group and owner, and cursorToMessage turns each row into a
 * MessageEntity. The counter lives in its own table: resetMsgCount recreates its row, saveMsgCount
 * writes it and getMsgCount reads it.
 */
package com.jalriren.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.database.MessageDbHelper;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * chat message dao
 */
public class ChatMessageDao {
    /**
     * Created by getInstance on its first call; later calls return it whatever context they pass.
     */
    private static ChatMessageDao instance;
    private static MessageDbHelper dbHelper;

    /**
     * The context from the first creation; insertMessage reads the owner account through it.
     */
    private Context context;

    private ChatMessageDao(Context context) {
        this.dbHelper = new MessageDbHelper(context);
        this.context = context;
    }

    /**
     * instance the chat message dao object
     */
    public synchronized static ChatMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChatMessageDao(context);
        }
        return instance;
    }

    // the cursor to message entity
    private MessageEntity cursorToMessage(Cursor cursor) {
        // Columns are looked up by name, so the cursor must include all of them, as the null
        // projection in queryMessages and isDownloaded does; the notification and owner columns
        // are not read into the entity.
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
        String localFilepath = cursor.getString(cursor.getColumnIndex("localFilepath"));
        String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
        int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
        int percent = cursor.getInt(cursor.getColumnIndex("percent"));
        long fileLength = cursor.getLong(cursor.getColumnIndex("fileLength"));
        long timeLength = cursor.getLong(cursor.getColumnIndex("timeLength"));
        int comeFlag = cursor.getInt(cursor.getColumnIndex("comeFlag"));
        String md5Code = cursor.getString(cursor.getColumnIndex("md5Code"));
        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        String msgTime = cursor.getString(cursor.getColumnIndex("msgTime"));

        // The constructor takes md5Code before comeFlag, which is not the order the columns are
        // read above.
        MessageEntity messageEntity = new MessageEntity(id, msgId, groupId, userId, downloadUrl, localFilepath, msgType, msgState, percent, fileLength, timeLength, md5Code,
                comeFlag, createTime, msgTime);
        return messageEntity;
    }

    /**
     * read the stored message count
     */
    public synchronized int getMsgCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Reads only the row whose id is 1, limited to one row.
            cursor = db.query("tab_msg_count", new String[]{"msgcount"}, "id=1", null, null, null, null, "1");
            // The loop returns on its first row; with no row at all the count is 0.
            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("msgcount"));
            }
            return 0;

        } catch (Exception e) {
            // Any query failure is reported as a count of 0.
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * count the unread notification messages of the owner
     */
    public int countUnreadNotifications(String friendid, String hostId) {
        // Without an owner id there is nothing to count.
        if (StringUtils.isEmpty(hostId)) {
            return 0;
        } else {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = null;
                // With a friend id, this counts that group's flagged rows; without one, it counts
                // them across every group except the one named by the current user's username.
                if (!StringUtils.isEmpty(friendid)) {
                    cursor = db.query("tab_msg_info", new String[]{"id"},
                            "groupId=? and notification=1 and owner=?",
                            new String[]{friendid, hostId}, null, null, null);
                } else {
                    OldPersonInfo oldPersonInfo = BaseApplication.getInstance().getCurrentUser();
                    if (oldPersonInfo != null && !TextUtils.isEmpty(oldPersonInfo.getUsername())) {
                        cursor = db.query("tab_msg_info", new String[]{"id"},
                                "groupId!=? and notification=1 and owner=?",
                                new String[]{oldPersonInfo.getUsername(), hostId}, null, null, null);
                    } else {
                        // With no friend id and no current username there is no filter to build,
                        // so the count is 0.
                        return 0;
                    }
                }

                // Only the row count is used; each row carries just its id.
                int count = cursor.getCount();
                cursor.close();
                return count;
            } catch (Exception e) {
                // A failed query is printed and falls through to a count of 0.
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * query one page of the message list, newest first
     */
    public List<MessageEntity> queryMessages(String groupId, int pageSize, int pageNo, String hostId) {
        SQLiteDatabase db;
        Cursor cursor = null;
        db = dbHelper.getReadableDatabase();
        // The limit string is offset,count with pageNo counting from 1: pageNo 2 and pageSize 20
        // give "20,20", which is rows 21 to 40 in id-descending order, so page 1 holds the highest
        // ids.
        cursor = db.query("tab_msg_info", null, "groupId=? and owner=?", new String[]{groupId, hostId}, null, null, "id desc",
                ((pageNo - 1) * pageSize) + "," + pageSize);
        List<MessageEntity> list = new ArrayList<MessageEntity>();
        while (cursor.moveToNext()) {
            list.add(cursorToMessage(cursor));
        }
        cursor.close();

        return list;
    }

    /**
     * save the message count in the message count table
     */
    public void saveMsgCount(int count) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("msgcount", count);
        // With no where clause, the update writes the count into every row of the counter table,
        // and it changes nothing if resetMsgCount has not yet created a row.
        db.update("tab_msg_count", cv, null, null);
    }

    /**
     * insert a new message record
     */
    public synchronized boolean insertMessage(MessageEntity entity) {
        // A msgId that is already stored makes this return false without writing, so a message
        // delivered twice keeps its first row.
        if (existsMessage(entity.getMsgId()))
            return false;

        ContentValues cv = new ContentValues();
        cv.put("msgId", entity.getMsgId());
        cv.put("groupId", entity.getGroupId());
        cv.put("userId", entity.getUserId());
        cv.put("downloadUrl", entity.getDownloadUrl());
        cv.put("localFilepath", entity.getLocalFilepath());
        cv.put("msgType", entity.getMsgType());
        cv.put("msgState", entity.getMsgState());
        cv.put("percent", entity.getPercent());
        cv.put("fileLength", entity.getFileLength());
        cv.put("timeLength", entity.getTimeLength());
        cv.put("comeFlag", entity.getComeFlag());
        cv.put("md5Code", entity.getMd5Code());
        cv.put("createTime", entity.getCreateTime());
        cv.put("msgTime", entity.getMsgTime());
        cv.put("notification", entity.getNotification());
        // The owner is the current account from preferences, not a field of the entity; the owner
        // filters in the queries match against it.
        cv.put("owner", ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("tab_msg_info", null, cv);
        return true;
    }

    /**
     * clear the message with the designated group id;
     */
    public boolean deleteByGroupId(String groupId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Deletes the group's rows for every owner, since owner is not in the where clause; true
        // means at least one row was removed.
        int i = db.delete("tab_msg_info", "groupId=?", new String[]{groupId});
        return i > 0;
    }

    /**
     * reset the message count
     */
    public void resetMsgCount() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clearing the table first means the insert leaves exactly one counter row.
        db.delete("tab_msg_count", null, null);
        ContentValues cv = new ContentValues();
        cv.put("msgcount", 0);
        db.insert("tab_msg_count", null, cv);
    }

    /**
     * update the message state
     */
    public synchronized void updateMessageState(MessageEntity message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Only the state and the local path change, on every row with this msgId.
        cv.put("msgState", message.getMsgState());
        cv.put("localFilepath", message.getLocalFilepath());

        db.update("tab_msg_info", cv, "msgId=?", new String[]{message.getMsgId()});
    }

    /**
     * Sets the notification flag to 0 on this owner's flagged rows in the group, which brings
     * countUnreadNotifications for that friend to 0.
     */
    public synchronized void clearNotifications(String friendId, String owner) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("notification", 0);
        db.update("tab_msg_info", cv, "groupId=? and notification=1 and owner=?", new String[]{friendId, owner});
    }

    /**
     * True when at least one row has this msgId; a failed query reports false, and insertMessage
     * then goes ahead with the insert.
     */
    public synchronized boolean existsMessage(String msgid) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("tab_msg_info", new String[]{"id"},
                    "msgId=?", new String[]{msgid}, null, null, null, "1");

            boolean has = false;
            if (cursor != null) {
                has = cursor.moveToNext();
                cursor.close();
            }

            return has;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the first row with this msgId has msgState 1; no row or a failed query gives
     * false.
     */
    public synchronized boolean isDownloaded(String msgid) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            boolean isDownloaded = false;
            Cursor cursor = db.query("tab_msg_info", null, "msgId=?", new String[]{msgid}, null, null, null, "1");
            while (cursor.moveToNext()) {
                MessageEntity msg = cursorToMessage(cursor);
                if (msg.getMsgState() == 1) {
                    isDownloaded = true;
                }
                break;
            }

            if (cursor != null) cursor.close();
            return isDownloaded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
