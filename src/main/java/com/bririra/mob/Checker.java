package com.bririra.mob;

import android.content.Context;

import com.bririra.mob.block.BlockUpdateHandler;
import com.bririra.mob.block.BlockUpdateManager;
import com.bririra.mob.block.RequestInfo;
import com.bririra.mob.log.BlockFiles;
import com.bririra.mob.log.TaskExecutor;
import com.bririra.mob.log.UpdaterLog;
import com.bririra.mob.protocol.BlockManager2;

/**
 * Starts the news block: in the background it loads the downloaded or cached server block, else
 * the bundled (assets) or given (file) block, tells the listeners, and starts the update checks.
 */
public class Checker {
    static final int SOURCE_ASSETS = 1;
    static final int SOURCE_FILE_SYS = 3;
    static final int SOURCE_SERVER = 4;

    public static void setUpdateFrequency(int timesPerDay, long intervalMs) {
        BlockUpdateHandler.getInstance().setUpdateFrequency(timesPerDay, intervalMs);
    }

    public static void initFromAssetsAsynch(Context context, String assetsDir, String mediaId, String extra,
                                            String pluginId, String versionCode, String sdkVersion) {
        initAsynch(context, assetsDir, SOURCE_ASSETS, new RequestInfo(mediaId, pluginId, versionCode, sdkVersion));
    }

    public static void initFromFileSysAsynch(Context context, String blockPath, String mediaId, String extra,
                                             String pluginId, String versionCode, String sdkVersion) {
        initAsynch(context, blockPath, SOURCE_FILE_SYS, new RequestInfo(mediaId, pluginId, versionCode, sdkVersion));
    }

    private static void initAsynch(final Context context, final String location, final int source, final RequestInfo info) {
        final Context app = context.getApplicationContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BlockManager2 manager = BlockManager2.getInstance();
                int result = 2;
                if (!manager.isInitSuccess()) {
                    String path = BlockFiles.promoteDownloadBlock(app);
                    if (path == null) {
                        path = BlockFiles.findCacheBlock(app);
                    }
                    if (path != null) {
                        result = manager.init(app, path, SOURCE_SERVER);
                        if (result == 1) {
                            BlockFiles.saveBlockSource(app, SOURCE_SERVER);
                        }
                    }
                    if (result == 2) {
                        path = source == SOURCE_ASSETS ? loadAssetsBlock(app, location) : BlockFiles.loadFileSysBlock(app, location);
                        result = path == null ? 2 : manager.init(app, path, source);
                        if (result == 1) {
                            BlockFiles.saveBlockSource(app, source);
                        }
                    }
                    UpdaterLog.logDebug("news block init result " + result);
                    manager.publishInitializedEvent(result);
                }
                BlockUpdateManager.start(app, info);
                BlockUpdateManager.tryToUpdate(false);
            }
        });
    }

    /**
     * The bundled block is the first file in the assets directory.
     */
    static String loadAssetsBlock(Context context, String assetsDir) {
        try {
            String[] files = context.getAssets().list(assetsDir);
            if (files != null && files.length > 0) {
                return BlockFiles.loadAssetsBlock(context, assetsDir + "/" + files[0]);
            }
        } catch (Exception e) {
            UpdaterLog.logWarnThrowable("list assets " + assetsDir + " failed", e);
        }
        return null;
    }
}
