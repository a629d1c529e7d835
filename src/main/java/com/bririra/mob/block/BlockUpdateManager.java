package com.bririra.mob.block;

import android.content.Context;

import com.bririra.mob.log.PrefsUtils;
import com.bririra.mob.log.UpdaterLog;
import com.bririra.mob.log.ValueUtils;
import com.bririra.mob.polling.PollConfigResolver;
import com.bririra.mob.polling.PollConfigStore;
import com.bririra.mob.receiver.NetChangeReceiver;
import com.bririra.mob.receiver.PollingReceiver;
import com.obrivel.mob.config.Constants;
import com.obrivel.mob.net.download.CycledUpdateProxy;

/**
 * Asks the server for the news block list now and then (interval and a daily limit) and downloads a
 * block it offers; the next start loads it.
 */
public class BlockUpdateManager {
    private static volatile Context sContext;
    private static volatile RequestInfo sRequestInfo;
    private static volatile long sLastRequestTime;
    private static CycledUpdateProxy sRequester;

    public static void start(Context context, RequestInfo requestInfo) {
        // sContext is written last: a caller that sees it set sees the requester too.
        sRequestInfo = requestInfo;
        sRequester = new CycledUpdateProxy(context.getApplicationContext());
        sContext = context.getApplicationContext();
        NetChangeReceiver.register2(sContext);
        PollingReceiver.register3(sContext);
    }

    public static boolean isDownloading() {
        return BlockUpdateHandler.getInstance().isDownloading();
    }

    /**
     * Requests the block list when the poll interval has passed since the last request (or always
     * with force).
     */
    public static void tryToUpdate(boolean force) {
        Context context = sContext;
        if (context == null) {
            return;
        }
        long interval = new PollConfigResolver(context).resolvePollTimeInterval();
        if (!force && System.currentTimeMillis() - sLastRequestTime < interval) {
            return;
        }
        requestUpdate(force);
    }

    public static synchronized void requestUpdate(boolean force) {
        final Context context = sContext;
        if (context == null || sRequester.isRequesting()) {
            return;
        }
        long now = System.currentTimeMillis();
        int times = ValueUtils.isSameDay(PrefsUtils.getLong2(context, "lastPollTime"), now)
                ? PrefsUtils.getInt2(context, "pollTimesToday") : 0;
        if (!force && times >= new PollConfigResolver(context).resolvePollTimesPerDayLimit()) {
            UpdaterLog.logDebug("poll limit of the day reached");
            return;
        }
        sLastRequestTime = now;
        PrefsUtils.setLong(context, "lastPollTime", now);
        PrefsUtils.setInt(context, "pollTimesToday", times + 1);
        BlockInfo cached = BlockInfo.loadCachedBlockInfo(context);
        sRequestInfo.blockVersion = cached == null ? null : cached.versionCode;
        sRequester.sendRequest(Constants.BackupHosts.backupHosts[0] + "/pluginweb/facademanage/getPluginList.action",
                sRequestInfo, new BlockCallback() {
                    @Override
                    public void onSuccess(ResponseData response, MediaInfo mediaInfo) {
                        PollConfigStore store = new PollConfigStore(context);
                        if (response.pollTimeInterval != null) {
                            store.setPollTimeInterval(response.pollTimeInterval);
                        }
                        if (response.pollTimesPerDayLimit != null) {
                            store.setPollTimesPreDayLimit(response.pollTimesPerDayLimit);
                        }
                        if (response.blockInfo != null) {
                            response.blockInfo.mediaInfo = mediaInfo;
                            response.blockInfo.save(context, "downloadBlockInfo");
                            BlockUpdateHandler.getInstance().downloadIfNecessary2(context);
                        }
                    }

                    @Override
                    public void onError(int code, Throwable cause) {
                        UpdaterLog.logWarnThrowable("block list request failed, code " + code, cause);
                    }
                });
    }

    /**
     * The downloaded block has become the cached one: its info moves along.
     */
    public static void updateCacheBlockInfo(Context context) {
        BlockInfo info = BlockInfo.load(context, "downloadBlockInfo");
        if (info != null) {
            info.save(context, "cacheBlockInfo");
        }
    }
}
