/*
 * Reads and writes the poll interval and the daily poll limit as strings through PrefsUtils under
 * two fixed keys, using the context given at construction. Getters return an empty string when
 * PrefsUtils throws, and setters only log.
 */
package com.bririra.mob.polling;

import android.content.Context;

import com.bririra.mob.log.PrefsUtils;
import com.bririra.mob.log.UpdaterLog;

public class PollConfigStore {
    private Context context;

    public PollConfigStore(Context context) {
        this.context = context;
    }

    public String getPollTimesPreDayLimit() {
        try {
            // PollConfigResolver treats the empty string returned on failure the same as no stored
            // value.
            return PrefsUtils.getString2(context, "POLL_TIMES_PER_DAY_LIMIT_FROM_SERVER_STRING");
        } catch (Exception e) {
            UpdaterLog.logWarn("getPollTimesPreDayLimitFromServer failed");
            return "";
        }
    }

    public void setPollTimesPreDayLimit(String pollTimesPreDayLimitFromServer) {
        try {
            // Values are stored exactly as given; parsing happens only when PollConfigResolver
            // reads them.
            PrefsUtils.setString(context, "POLL_TIMES_PER_DAY_LIMIT_FROM_SERVER_STRING", pollTimesPreDayLimitFromServer);
        } catch (Exception e) {
            UpdaterLog.logWarn("setPollTimesPreDayLimitFromServer failed");
        }
    }

    public String getPollTimeInterval() {
        try {
            return PrefsUtils.getString2(context, "POLL_TIME_INTERVAL_FROM_SERVER_STRING");
        } catch (Exception e) {
            UpdaterLog.logWarn("getPollTimeIntervalFromServer failed");
            return "";
        }
    }

    public void setPollTimeInterval(String pollTimeIntervalFromServer) {
        try {
            PrefsUtils.setString(context, "POLL_TIME_INTERVAL_FROM_SERVER_STRING", pollTimeIntervalFromServer);
        } catch (Exception e) {
            UpdaterLog.logWarn("setPollTimeIntervalFromServer failed");
        }
    }

}
