/*
 * Picks the polling interval and the daily polling limit from two sources: a value from
 * BlockUpdateHandler and a string stored by PollConfigStore. Each candidate becomes a
 * WeightedItem, the local one at weight 1 and the stored one at weight 2, and ItemSorter puts the
 * heaviest first. So a stored value wins whenever it is present and parses. Any failure inside the
 * try keeps the local value.
 */
package com.bririra.mob.polling;

import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.block.BlockUpdateHandler;
import com.bririra.mob.log.UpdaterLog;

import java.util.ArrayList;
import java.util.List;

public class PollConfigResolver {
    private Context context;

    public PollConfigResolver(Context context) {
        this.context = context;
    }

    public long resolvePollTimeInterval() {
        long pollingTimeInterval = 0;
        pollingTimeInterval = BlockUpdateHandler.getInstance().getDownloadedSize();
        UpdaterLog.logDebug("IN GetBlockListTask, pollTimeIntervalPiker, pollingTimeInterval from cache is : " + pollingTimeInterval);
        // A local value of zero or below becomes 1, so the fallback result is at least 1.
        if (pollingTimeInterval <= 0) {
            pollingTimeInterval = 1;
            UpdaterLog.logDebug("IN GetBlockListTask, pollTimeIntervalPiker, pollingTimeInterval change to static value : " + pollingTimeInterval);
        }

        try {
            List<ItemSorter.WeightedItem> items = new ArrayList();
            items.add(new ItemSorter.WeightedItem(Long.valueOf(pollingTimeInterval), 1));
            String pollTimeIntervalFromServer = new PollConfigStore(this.context).getPollTimeInterval();
            UpdaterLog.logDebug("IN GetBlockListTask, pollTimeIntervalPiker, get pollTimeIntervalFromServer is : " + pollTimeIntervalFromServer);
            // An empty string, which PollConfigStore also returns on a read error, skips the
            // stored candidate and leaves only the local one.
            if (!TextUtils.isEmpty(pollTimeIntervalFromServer)) {
                // A non-numeric string throws NumberFormatException here, and the catch keeps the
                // local value already assigned above.
                long pollingTimeIntervalServer = Long.parseLong(pollTimeIntervalFromServer);
                if (pollingTimeIntervalServer <= 0) {
                    pollingTimeIntervalServer = 1;
                }
                items.add(new ItemSorter.WeightedItem(pollingTimeIntervalServer, 2));
            }
            // Example: a local 0 becomes 1 and a stored "30" is added at weight 2; sorting gives
            // [30, 1], so 30 is returned.
            new ItemSorter().sortDescending(items);
            // The value holds a Long in both cases, so the cast unboxes it.
            pollingTimeInterval = (long) ((ItemSorter.WeightedItem) items.get(0)).value;
        } catch (Exception e) {
            UpdaterLog.logWarn("IN GetBlockListTask, pollTimeIntervalPiker, failed");
        }
        UpdaterLog.logDebug("IN GetBlockListTask, pollTimeIntervalPiker, pollingTimeInterval get value finally : " + pollingTimeInterval);
        return pollingTimeInterval;
    }

    public long resolvePollTimesPerDayLimit() {
        long pollingTimesPreDayLimit = 0;
        pollingTimesPreDayLimit = BlockUpdateHandler.getInstance().getThreadCount();
        UpdaterLog.logDebug("IN GetBlockListTask, pollTimesPreDayLimitPiker, pollingTimesPreDayLimit from cache is : " + pollingTimesPreDayLimit);
        // The local limit gets the same floor of 1 as the interval.
        if (pollingTimesPreDayLimit <= 0) {
            pollingTimesPreDayLimit = 1;
            UpdaterLog.logDebug("IN GetBlockListTask, pollTimesPreDayLimitPiker, pollingTimesPreDayLimit change to static value : " + pollingTimesPreDayLimit);
        }
        try {
            List<ItemSorter.WeightedItem> items = new ArrayList();
            items.add(new ItemSorter.WeightedItem(Long.valueOf(pollingTimesPreDayLimit), 1));
            String pollTimesPreDayLimitFromServer = new PollConfigStore(this.context).getPollTimesPreDayLimit();
            UpdaterLog.logDebug("IN GetBlockListTask, pollTimesPreDayLimitPiker, pollTimesPreDayLimitFromServer is : " + pollTimesPreDayLimitFromServer);
            if (!TextUtils.isEmpty(pollTimesPreDayLimitFromServer)) {
                // Unlike the interval, a stored value of zero or below is kept as parsed, so a
                // stored "0" makes this method return 0.
                long pollingTimesPreDayLimitServer = Long.parseLong(pollTimesPreDayLimitFromServer);
                items.add(new ItemSorter.WeightedItem(pollingTimesPreDayLimitServer, 2));
            }
            new ItemSorter().sortDescending(items);
            pollingTimesPreDayLimit = (long) ((ItemSorter.WeightedItem) items.get(0)).value;
        } catch (Exception e) {
            UpdaterLog.logWarn("IN GetBlockListTask, pollTimesPreDayLimitPiker failed");
        }
        UpdaterLog.logDebug("IN GetBlockListTask, pollTimesPreDayLimitPiker, pollingTimesPreDayLimit get value finally : " + pollingTimesPreDayLimit);
        return pollingTimesPreDayLimit;
    }

}
