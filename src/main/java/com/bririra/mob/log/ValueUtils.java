/*
 * Null-tolerant helpers for identity hashes, calendar-day comparison and equality.
 */
package com.bririra.mob.log;

import java.util.Calendar;

public class ValueUtils {
    /**
     * Boxes System.identityHashCode so a null object maps to null rather than 0.
     */
    public static Integer identityHash(Object object) {
        if (object == null) {
            return null;
        }
        return System.identityHashCode(object);
    }

    /**
     * Non-positive timestamps give false. Both times are read in the default time zone, so 23:30
     * and 00:30 on consecutive local days are different days though only an hour apart.
     */
    public static boolean isSameDay(long t1, long t2) {
        if (t1 <= 0 || t2 <= 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t1);
        int y1 = calendar.get(Calendar.YEAR);
        int m1 = calendar.get(Calendar.MONTH);
        int d1 = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(t2);
        int y2 = calendar.get(Calendar.YEAR);
        int m2 = calendar.get(Calendar.MONTH);
        int d2 = calendar.get(Calendar.DAY_OF_MONTH);

        return y1 == y2 && m1 == m2 && d1 == d2;
    }

    /**
     * Two nulls or the same reference give true; otherwise a null obj1 gives false and obj1.equals
     * decides the rest.
     */
    public static boolean equalsSafe(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        return obj1 != null && obj1.equals(obj2);
    }
}
