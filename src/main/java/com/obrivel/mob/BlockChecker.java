package com.obrivel.mob;

import android.content.Context;

import com.bririra.mob.log.DownloadConfig;
import com.bririra.mob.log.TaskExecutor;
import com.bririra.mob.log.UpdaterLog;
import com.bririra.mob.protocol.BlockManager2;
import com.obrivel.mob.protocol.BlockManagerProvider;

import java.io.File;

/**
 * Starts the ad block: copies the bundled block from the assets directory into the update key's
 * own directory and loads it in the ad block's manager, in the background.
 */
public class BlockChecker {
    private static volatile String sUpdateKey = "yly01";

    public static void setUpdateKey(String updateKey) {
        sUpdateKey = updateKey;
    }

    public static void putOption(String name, Object value) {
        BlockManagerProvider.getInstance().getManager().addParamOnCreateBlock(name, value);
    }

    public static void recoverBlock(final Context context, final String assetsDir, final String tag, final String appId,
                                    String pluginId, String versionCode, final String sdkVersion) {
        final Context app = context.getApplicationContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BlockManager2 manager = BlockManagerProvider.getInstance().getManager();
                if (manager.isInitSuccess()) {
                    return;
                }
                int result = 2;
                try {
                    String[] files = app.getAssets().list(assetsDir);
                    if (files != null && files.length > 0) {
                        File dir = new File(app.getFilesDir(), sUpdateKey);
                        File block = new File(dir, "assetsBlock.jar");
                        String path = block.getAbsolutePath();
                        if (DownloadConfig.ChunkConfig.writeStreamToPath(app.getAssets().open(assetsDir + "/" + files[0]), path)) {
                            result = manager.init(app, path, 1);
                        }
                    }
                } catch (Exception e) {
                    UpdaterLog.logWarnThrowable(tag + ": load ad block failed", e);
                }
                UpdaterLog.logDebug(tag + " " + sdkVersion + ": ad block init result " + result + ", appId " + appId);
                manager.publishInitializedEvent(result);
            }
        });
    }
}
