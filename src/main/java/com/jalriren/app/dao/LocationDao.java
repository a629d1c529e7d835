/*
 * Caches resolved addresses keyed by x and y coordinates in the table opened by PositionDbHelper,
 * shared through one instance made on the first getInstance call. saveLocation appends a row with
 * the current time, and queryAddress returns the newest address stored for a coordinate pair.
 * trimOldRecords prunes the table on a background thread down to the 300 highest ids.
 */
package com.jalriren.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalriren.app.database.PositionDbHelper;
import com.jalriren.app.ui.entity.PositionEntity;

import java.util.Date;

/**
 * Desc: the location's dao
 */
public class LocationDao {
    private static LocationDao instance;
    private static PositionDbHelper dbHelper;

    private LocationDao(Context context) {
        this.dbHelper = new PositionDbHelper(context);
    }

    /**
     * instance a location dao
     */
    public synchronized static LocationDao getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDao(context);
        }
        return instance;
    }

    /**
     * query your location address by the position entity
     */
    public String queryAddress(PositionEntity psEntity) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Coordinates are passed as strings built from the entity's values; only the highest
        // matching id is read, and no match returns an empty string.
        Cursor cursor = db.query("tab_position_info", null, "x=? and y=?", new String[]{psEntity.getX() + "", psEntity.getY() + ""}, null, null, "id desc",
                "0,1");
        String address = "";
        while (cursor.moveToNext()) {
            address = cursor.getString(cursor.getColumnIndex("address"));
        }
        if (cursor != null)
            cursor.close();
        return address;
    }

    /**
     * keep the newest 300 records and remove the older ones.
     */
    public void trimOldRecords() {
        // Runs off the calling thread, so this method returns before the delete finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.query("tab_position_info", new String[]{"id"},
                        null, null, null, null, "id desc",
                        "0,300");
                int lastId = 0;
                int count = cursor.getCount();
                // With fewer than 300 rows, lastId stays 0 and the delete removes only ids below
                // 0. With ids 1 to 350, the 300th highest is 51, so ids 1 to 50 are deleted.
                if (count >= 300) {
                    cursor.moveToLast();
                    lastId = cursor.getInt(cursor.getColumnIndex("id"));
                }
                if (cursor != null)
                    cursor.close();

                int i = db.delete("tab_position_info", "id<?", new String[]{lastId+""});
                System.out.println("delete position:"+i);
            }
        }).start();
    }

    /**
     * save the location information
     */
    public void saveLocation(PositionEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("x", entity.getX());
        cv.put("y", entity.getY());
        // createTime is the current time in milliseconds when the row is saved.
        cv.put("createTime", new Date().getTime());
        cv.put("address", entity.getAddress());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("tab_position_info", null, cv);
    }
}
