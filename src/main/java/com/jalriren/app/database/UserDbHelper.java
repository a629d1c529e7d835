/*
 * Opens the user database with two tables, one built from PersonInfo and one from OldPersonInfo.
 * Each table is dropped before it is recreated, and onUpgrade reruns the same steps, so a version
 * change clears all stored person and old-person rows.
 */
package com.jalriren.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PersonInfo;

public class UserDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "user_system.db";
    private static int databaseVersion = 5;// 数据库版本号

    public UserDbHelper(Context paramContext) {
        super(paramContext, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("drop table if exists tab_person_info");
        paramSQLiteDatabase.execSQL(PersonInfo.getPersonInfoTableSql());
        paramSQLiteDatabase.execSQL("drop table if exists tab_old_info");
        paramSQLiteDatabase.execSQL(OldPersonInfo.getOldInfoTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        // There is no migration: the old and new version numbers are ignored and every upgrade
        // simply rebuilds the tables.
        onCreate(paramSQLiteDatabase);
    }


}
