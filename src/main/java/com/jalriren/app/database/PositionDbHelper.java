/*
 * Opens the position database, which holds one table whose SQL comes from PositionEntity. Creation
 * and every upgrade drop and rebuild that table, so stored positions are lost when the version
 * changes.
 */
package com.jalriren.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalriren.app.ui.entity.PositionEntity;

public class PositionDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "position_.db";
    /**
     * Bumping this value triggers onUpgrade, which clears the table.
     */
    private static int databaseVersion = 2;// 数据库版本号

    public PositionDbHelper(Context paramContext) {
        super(paramContext, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("drop table if exists tab_position_info");
        paramSQLiteDatabase.execSQL(PositionEntity.getPositionTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        onCreate(paramSQLiteDatabase);
    }
}
