package com.jalriren.app.util;

import android.content.Context;

import com.jalriren.app.CommonApp;

import java.io.File;

/**
 * 启动时设置并创建应用的存储目录
 */
public class AppBootstrap {

    /**
     * 按当前应用设置DateFormats.StoragePaths与AppPaths.Dirs的目录并创建
     */
    public static void init() {
        Context context = CommonApp.app;
        if (context == null) {
            return;
        }
        File internal = context.getFilesDir();
        File external = context.getExternalFilesDir(null);
        String root = (external != null ? external : internal).getAbsolutePath() + File.separator;

        DateFormats.StoragePaths.rootDir = root;
        DateFormats.StoragePaths.internalDir = internal.getAbsolutePath() + File.separator + "photo" + File.separator;
        DateFormats.StoragePaths.externalDir = root + "photo" + File.separator;
        DateFormats.StoragePaths.voiceDir = root + "voice";
        DateFormats.StoragePaths.VOICE_DIR = DateFormats.StoragePaths.voiceDir + File.separator;
        DateFormats.StoragePaths.recordDir = root + "record";
        DateFormats.StoragePaths.imageDir = root + "image";
        AppPaths.Dirs.cacheDir = context.getCacheDir().getAbsolutePath() + File.separator + "http";

        ensureDir(root);
        ensureDir(DateFormats.StoragePaths.internalDir);
        ensureDir(DateFormats.StoragePaths.externalDir);
        ensureDir(DateFormats.StoragePaths.voiceDir);
        ensureDir(DateFormats.StoragePaths.recordDir);
        ensureDir(DateFormats.StoragePaths.imageDir);
        ensureDir(AppPaths.Dirs.cacheDir);
    }

    /**
     * 返回该目录（不存在时创建）
     */
    public static File getStorageDir(String path) {
        if (path == null) {
            init();
            path = AppPaths.Dirs.cacheDir;
        }
        if (path == null) {
            return new File(System.getProperty("java.io.tmpdir"));
        }
        ensureDir(path);
        return new File(path);
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除目录中的文件（目录本身保留）
     */
    public static void clearDir(String path) {
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
