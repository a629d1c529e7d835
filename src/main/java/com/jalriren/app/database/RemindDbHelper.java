/*
 * Opens the remind database, builds its table from RemindEntity's SQL and adds a unique index on
 * msgId, so two rows with the same msgId cannot coexist. Upgrades rebuild everything from scratch
 * and drop existing rows.
 */
package com.jalriren.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalriren.app.ui.entity.RemindEntity;

public class RemindDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "remind_.db";
    private static int databaseVersion = 6;// 数据库版本号

    public RemindDbHelper(Context paramContext) {
        super(paramContext, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("drop table if exists tab_remind_info");
        paramSQLiteDatabase.execSQL(RemindEntity.getRemindTableSql());
        // This runs after the table is created because the index needs tab_remind_info to exist.
        // Dropping the table above also removes this index, so running it again on upgrade does
        // not clash.
        paramSQLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_index_url ON tab_remind_info(msgId)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        onCreate(paramSQLiteDatabase);
    }

}
