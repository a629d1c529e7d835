/*
 * Opens the message database and builds its two tables from SQL supplied by MessageEntity. Both
 * onCreate and onUpgrade drop and recreate those tables, so any version change discards every
 * stored message row.
 */
package com.jalriren.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalriren.app.ui.entity.MessageEntity;

public class MessageDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "msg_.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and here
     * onUpgrade wipes both tables.
     */
    private static int databaseVersion = 5;// 数据库版本号

    public MessageDbHelper(Context paramContext) {
        super(paramContext, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("drop table if exists tab_msg_info");
        paramSQLiteDatabase.execSQL("drop table if exists tab_msg_count");
        paramSQLiteDatabase.execSQL(MessageEntity.getMsgInfoTableSql());
        paramSQLiteDatabase.execSQL(MessageEntity.getMsgCountTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        onCreate(paramSQLiteDatabase);
    }
}
