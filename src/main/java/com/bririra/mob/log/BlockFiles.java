/*
 * Locates, stages and promotes block jar files kept in a per-block directory under the app's files
 * directory. Each bundled source (a file-system path, an asset or a raw resource) has a running
 * file and a Pre file. A load call renames a valid Pre file over the running file when that
 * source's sync is idle. Otherwise it returns a valid running file and starts a BlockSyncer task
 * that writes a fresh Pre file when the source's hash differs, or as a last step copies the source
 * straight into the running file. Downloaded blocks take a separate path into cacheBlock.jar
 * through promoteDownloadBlock.
 */
package com.bririra.mob.log;

import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.block.BlockUpdateManager;
import com.bririra.mob.config.HotUpdaterConfig;
import com.bririra.mob.protocol.BlockManager2;

import java.io.File;
import java.io.InputStream;

public class BlockFiles {

    /**
     * Returns the absolute path of cacheBlock.jar only when the file exists and the package
     * manager can parse it as an archive. A missing file and an unparsable file both give null;
     * only the debug log tells the two cases apart.
     */
    public static String findCacheBlock(Context context) {
        File cacheBlockFile = getCacheBlockFile(context);
        if (cacheBlockFile.exists()) {
            String blockPath = cacheBlockFile.getAbsolutePath();
            if (PackageUtils.isValidBlockPath(context, blockPath)) {
                return blockPath;
            }
            UpdaterLog.logDebug("cacheBlockFile is not a block");
            return null;
        }
        UpdaterLog.logDebug("cacheBlockFile is not exists");
        return null;
    }

    /**
     * Builds dataDir/<blockName>/data/app/<blockVersion>/lib, creating each level in turn; for
     * example, blockVersion "3" ends in data/app/3/lib. ensureDir only logs a failed mkdirs, so
     * the returned path can name a directory that was not created.
     */
    public static String getLibDirPath(Context context, String blockVersion) {
        String dataDir = context.getApplicationInfo().dataDir;
        File dataFile = new File(dataDir);
        File updaterABI = new File(dataFile, HotUpdaterConfig.getInstance().getBlockName());
        ensureDir(updaterABI);
        File data = new File(updaterABI, "data");
        ensureDir(data);
        File app = new File(data, "app");
        ensureDir(app);
        File versionFile = new File(app, blockVersion);
        ensureDir(versionFile);
        File lib = new File(versionFile, "lib");
        ensureDir(lib);
        return lib.getAbsolutePath();
    }


    /**
     * Stores the source id under the currentBlockSource key that getBlockSource reads back; apply
     * updates memory at once and writes to disk in the background.
     */
    public static void saveBlockSource(Context context, int blockSource) {
        PrefsUtils.setInt(context, "currentBlockSource", blockSource);
    }

    /**
     * Returns true only when the file existed and was removed; a null argument, a missing file or
     * an exception all give false.
     */
    public static boolean deleteFile(File blockFile) {
        if (blockFile == null) {
            return false;
        }
        try {
            if (blockFile.exists()) {
                boolean delete = blockFile.delete();
                UpdaterLog.logDebug("deleteFile " + blockFile.getAbsolutePath() + " is delete:" + delete);
                return delete;
            }
        } catch (Exception e) {
            UpdaterLog.logDebug("deleteFile failed, filePath:" + blockFile.getAbsolutePath());
        }
        return false;
    }

    /**
     * Unlike deleteFile, a path that does not exist counts as success and returns true, while a
     * null path makes the File constructor throw, which is caught and gives false.
     */
    public static boolean deleteFilePath(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                boolean delete = file.delete();
                UpdaterLog.logDebug("deleteFile " + filePath + " is delete:" + delete);
                return delete;
            }
            return true;
        } catch (Exception e) {
            UpdaterLog.logDebugThrowable("deleteFile failed", e);
        }
        return false;
    }

    /**
     * Creates the directory and any missing parents; a failure is only logged, and the same File
     * is returned either way so callers can keep adding path segments.
     */
    private static File ensureDir(File file) {
        if (!file.exists()) {
            if (!file.mkdirs()) {
                UpdaterLog.logWarn("Unable to create the directory:" + file.getPath());
            }
        }
        return file;
    }

    /**
     * Returns filesDir/<blockName>/dex, creating it if needed; when mkdirs fails, the files
     * directory itself is returned instead of a path that does not exist.
     */
    public static String getDexDir(Context context) {
        Context appContext = context.getApplicationContext();
        File filesDir = appContext.getFilesDir();
        File dexDir = new File(filesDir, HotUpdaterConfig.getInstance().getBlockName().concat(File.separator).concat("dex"));
        if (!dexDir.exists()) {
            if (dexDir.mkdirs()) {
                return dexDir.getAbsolutePath();
            }
            return filesDir.getAbsolutePath();
        }
        return dexDir.getAbsolutePath();
    }

    /**
     * Moves the file at sourceFilePath into place as cacheBlock.jar and reports whether the move
     * happened; on success nothing remains at the source path.
     */
    public static boolean renameToCacheBlock(Context context, String sourceFilePath) {
        File sourceFile = new File(sourceFilePath);
        File destFile = getBlockDir(context);
        File cacheBlockFile = new File(destFile, "cacheBlock.jar");
        // Cleared first because File.renameTo does not promise to replace an existing target; the
        // delete result is ignored, so a leftover target shows up as a false rename.
        deleteFile(cacheBlockFile);
        try {
            boolean rename = sourceFile.renameTo(cacheBlockFile);
            UpdaterLog.logDebug("rename result:" + rename);
            return rename;
        }catch (Exception e) {
            UpdaterLog.logDebugThrowable("rename failed ", e);
        }
        return false;
    }

    /**
     * Only builds the path, so the file may not exist; getBlockDir can create the block directory
     * as a side effect.
     */
    public static File getCacheBlockFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "cacheBlock.jar");
    }

    /**
     * Returns the path of fileSysBlock.jar, filled by the first step that succeeds: promote a
     * valid fileSysBlockPre.jar while no sync runs, else reuse a valid running file and schedule a
     * sync, else copy fileSysBlockPath directly. Null means that final copy failed.
     */
    public static String loadFileSysBlock(Context context, String fileSysBlockPath) {
        File fileSysBlockFile = getFileSysBlockFile(context);
        File fileSysBlockPreFile = getFileSysBlockPreFile(context);

        // The Pre file is not promoted while a sync may still be writing it; a missing or
        // unparsable Pre file leads to the same branch.
        if (BlockSyncer.getInstance().isFileSysBusy() || !PackageUtils.isValidBlockFile(context, fileSysBlockPreFile)) {
            if (PackageUtils.isValidBlockFile(context, fileSysBlockFile)) {
                // The running file is returned at once while the sync compares it with the source
                // in the background; a changed source ends up in the Pre file and is promoted on a
                // later load.
                BlockSyncer.getInstance().syncFileSysBlock(context, fileSysBlockPath);
                return fileSysBlockFile.getAbsolutePath();
            }
        } else {
            // Removed before the rename for the same reason as in renameToCacheBlock; if the
            // rename then fails, the running file is gone and the copy below rebuilds it.
            deleteFile(fileSysBlockFile);
            try {
                boolean fileSysRename = fileSysBlockPreFile.renameTo(fileSysBlockFile);
                if (fileSysRename) {
                    return fileSysBlockFile.getAbsolutePath();
                }
            } catch (Exception e) {
                UpdaterLog.logDebugThrowable("fileSysBlockPreFile rename to fileSysBlockFile failed", e);
            }
        }
        // Reached when neither a promoted Pre file nor a valid running file was returned, for
        // example a busy sync with an unparsable running file, or a failed rename.
        String fileSysRunningAbsolutePath = fileSysBlockFile.getAbsolutePath();
        boolean copyFileToPath = DownloadConfig.ChunkConfig.copyFileToPath(fileSysBlockPath, fileSysRunningAbsolutePath);
        return copyFileToPath ? fileSysRunningAbsolutePath : null;
    }

    /**
     * Path of the downloaded block; promoteDownloadBlock moves it into the cache slot and
     * clearDownloadBlock deletes it.
     */
    public static File getDownloadBlockFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "downloadBlock.jar");
    }

    /**
     * Same order as loadFileSysBlock with the asset named by assetsBlockPath as the source.
     * Returns null when the asset cannot be opened or the write fails.
     */
    public static String loadAssetsBlock(Context context, String assetsBlockPath) {
        File assetsBlockPreFile = getAssetsBlockPreFile(context);
        File assetsBlockFile = getAssetsBlockFile(context);

        if (BlockSyncer.getInstance().isAssetsBusy() || !PackageUtils.isValidBlockFile(context, assetsBlockPreFile)) {
            // With no valid running file there is nothing to return while a sync runs, so the
            // asset is written straight into the running file and no sync is started.
            if (!PackageUtils.isValidBlockFile(context, assetsBlockFile)) {
                InputStream stream = null;
                try {
                    stream = context.getAssets().open(assetsBlockPath);
                } catch (Exception ex) {
                    UpdaterLog.logDebug("assets file: " + assetsBlockPath + " not found");
                }
                // AssetManager.open throws for a missing asset, so the caught exception leaves
                // stream null and the load ends here.
                if (stream == null) {
                    return null;
                }
                String assetsRunningAbsolutePath = assetsBlockFile.getAbsolutePath();
                boolean writeStreamToPath = DownloadConfig.ChunkConfig.writeStreamToPath(stream, assetsRunningAbsolutePath);
                return writeStreamToPath ? assetsRunningAbsolutePath : null;
            }
            BlockSyncer.getInstance().syncAssetsBlock(context, assetsBlockPath);
            return assetsBlockFile.getAbsolutePath();
        } else {
            // Only reached when no asset sync is running and the Pre file parses as a package.
            deleteFile(assetsBlockFile);
            try {
                boolean assertsRename = assetsBlockPreFile.renameTo(assetsBlockFile);
                UpdaterLog.logDebug("assetsBlockPreFile rename to assetsBlockFile result:" + assertsRename);
                if (assertsRename) {
                    return assetsBlockFile.getAbsolutePath();
                }
            } catch (Exception e) {
                UpdaterLog.logDebugThrowable("assetsBlockPreFile rename to assetsBlockFile failed", e);
            }
        }

        // Fallback after a failed or throwing rename; the running file was already deleted above,
        // so it is rebuilt from the asset.
        InputStream stream = null;
        try {
            stream = context.getAssets().open(assetsBlockPath);
        } catch (Exception ex) {
            UpdaterLog.logDebug("assets file: " + assetsBlockPath + " not found");
        }
        if (stream == null) {
            return null;
        }
        String assetsRunningAbsolutePath = assetsBlockFile.getAbsolutePath();
        boolean writeStreamToPath = DownloadConfig.ChunkConfig.writeStreamToPath(stream, assetsRunningAbsolutePath);
        return writeStreamToPath ? assetsRunningAbsolutePath : null;
    }

    /**
     * Staging file for a download; in this class only clearDownloadBlockPre uses it.
     */
    public static File getDownloadBlockPreFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "downloadBlockPre.jar");
    }

    /**
     * Same promotion order as the other loaders, with a raw resource as the source; rawBlockPath
     * is a resource name looked up in the raw type, not a file path.
     */
    public static String loadRawBlock(Context context, String rawBlockPath) {
        File rawBlockPreFile = getRawBlockPreFile(context);
        File rawBlockFile = getRawBlockFile(context);

        // True when the Pre file must not or cannot be promoted: its sync is running, or it is
        // missing or unparsable.
        boolean shouldBuildRawBlock = BlockSyncer.getInstance().isRawBusy() || !PackageUtils.isValidBlockFile(context, rawBlockPreFile);
        if (!shouldBuildRawBlock) {
            deleteFile(rawBlockFile);
            try {
                boolean rawRename = rawBlockPreFile.renameTo(rawBlockFile);
                if (rawRename) {
                    return rawBlockFile.getAbsolutePath();
                }
            } catch (Exception e) {
                UpdaterLog.logDebugThrowable("rawBlockPreFile rename to rawBlockFile failed", e);
            }
        } else {
            if (PackageUtils.isValidBlockFile(context, rawBlockFile)) {
                BlockSyncer.getInstance().syncRawBlock(context, rawBlockPath);
                return rawBlockFile.getAbsolutePath();
            }
        }
        // getIdentifier returns 0 when no raw resource has this name, which ends the load with
        // null.
        int rawResId = context.getResources().getIdentifier(rawBlockPath, "raw", context.getPackageName());
        if (rawResId == 0) {
            return null;
        }
        InputStream inputStream = context.getResources().openRawResource(rawResId);

        if (inputStream == null) {
            UpdaterLog.logDebug("raw file: " + rawBlockPath + " not found");
            return null;
        }
        String newRawPath = rawBlockFile.getAbsolutePath();
        if (DownloadConfig.ChunkConfig.writeStreamToPath(inputStream, newRawPath)) {
            return newRawPath;
        } else {
            return null;
        }
    }

    /**
     * The six getters from here on name the running and Pre file for each bundled source inside
     * the block directory; each only builds a path.
     */
    public static File getFileSysBlockFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "fileSysBlock.jar");
    }

    public static File getFileSysBlockPreFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "fileSysBlockPre.jar");
    }

    public static File getAssetsBlockFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "assetsBlock.jar");
    }

    public static File getAssetsBlockPreFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "assetsBlockPre.jar");
    }

    public static File getRawBlockFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "rawBlock.jar");
    }

    public static File getRawBlockPreFile(Context context) {
        File blockDir = getBlockDir(context);
        return new File(blockDir, "rawBlockPre.jar");
    }

    /**
     * Removes a finished download; a missing file is ignored.
     */
    public static void clearDownloadBlock(Context context) {
        File downloadBlockFile = getDownloadBlockFile(context);
        deleteFile(downloadBlockFile);
    }

    public static void clearDownloadBlockPre(Context context) {
        File downloadBlockPreFile = getDownloadBlockPreFile(context);
        deleteFile(downloadBlockPreFile);
    }

    /**
     * Reads back the value saved by saveBlockSource; 0 comes back when nothing was saved.
     */
    public static int getBlockSource(Context context) {
        return PrefsUtils.getInt2(context, "currentBlockSource");
    }

    /**
     * Moves a valid downloaded jar into the cache slot and returns the cache path. Returns null
     * while a download or BlockManager2 initialization is in progress, when no parsable download
     * exists, or when the rename fails.
     */
    public static String promoteDownloadBlock(Context context) {
        if (BlockUpdateManager.isDownloading() || BlockManager2.getInstance().isInitializing()) {
            return null;
        }
        File downloadBlockFile = getDownloadBlockFile(context);
        if (downloadBlockFile.exists()) {
            String downloadBlockPath = downloadBlockFile.getAbsolutePath();
            if (PackageUtils.isValidBlockPath(context, downloadBlockPath)) {
                boolean rename = BlockFiles.renameToCacheBlock(context, downloadBlockPath);
                if (rename) {
                    UpdaterLog.logWarn("downloadBlockFile rename to cacheBlockFile success!");
                    // Runs only after the rename succeeded; a failed rename leaves the download
                    // file in place and the method returns null.
                    BlockUpdateManager.updateCacheBlockInfo(context);
                    File cacheBlockFile = BlockFiles.getCacheBlockFile(context);
                    return cacheBlockFile.getAbsolutePath();
                }
                UpdaterLog.logWarn("downloadBlockFile rename to cacheBlockFile failed!");
            }
        }
        return null;
    }

    /**
     * Lazily created singleton that runs one refresh task per source on TaskExecutor. Each busy
     * flag is set before its task is queued and cleared at the end of that task, and the load
     * methods read it to decide whether to promote a Pre file.
     */
    private static class BlockSyncer {
        private static BlockSyncer instance;

        /**
         * Volatile because a pool thread clears these flags while other threads read them.
         */
        volatile boolean fileSysBusy;
        volatile boolean assetsBusy;
        volatile boolean rawBusy;

        /**
         * The lock makes the null check and creation one step, so threads arriving together share
         * one instance.
         */
        public static BlockSyncer getInstance() {
            if (instance != null) {
                return instance;
            }
            synchronized (BlockSyncer.class) {
                if (instance == null) {
                    instance = new BlockSyncer();
                }
                return instance;
            }
        }

        /**
         * Marks the file-system source busy and queues a task that, when the running file exists
         * and srcFileSysPath is non-null, compares hashes and on a mismatch copies the source into
         * fileSysBlockPre.jar.
         */
        synchronized void syncFileSysBlock(Context context, String srcFileSysPath) {
            fileSysBusy = true;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File fileSysBlockFile = getFileSysBlockFile(context);
                    if (fileSysBlockFile.exists() && srcFileSysPath != null) {
                        String assetsSrcMd5 = DownloadConfig.FileHashes.hashOfString(srcFileSysPath);
                        String preMd5 = DownloadConfig.FileHashes.hashOf(fileSysBlockFile);
                        // TextUtils.equals counts two nulls as equal, so when neither hash can be
                        // computed no copy is made.
                        if (!TextUtils.equals(assetsSrcMd5, preMd5)) {
                            File fileSysPreFile = getFileSysBlockPreFile(context);
                            boolean copyFileToTargetPathResult = DownloadConfig.ChunkConfig.copyFileToPath(srcFileSysPath, fileSysPreFile.getAbsolutePath());
                            UpdaterLog.logDebug("fileSys block changed, copy success: " + copyFileToTargetPathResult);
                            if (!copyFileToTargetPathResult) {
                                // A failed copy can leave a partial Pre file; deleting it keeps a
                                // later load from finding it.
                                deleteFile(fileSysPreFile);
                            }
                        } else {
                            UpdaterLog.logDebug("fileSys block not changed");
                        }
                    }
                    fileSysBusy = false;
                }
            });
        }

        /**
         * Same flow as syncFileSysBlock with the asset as source, skipped when the running asset
         * file does not exist yet.
         */
        synchronized void syncAssetsBlock(Context context, String assetsBlockPath) {
            assetsBusy = true;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File assetsBlockFile = getAssetsBlockFile(context);
                    if (assetsBlockFile.exists()) {
                        InputStream stream = null;
                        try {
                            stream = context.getAssets().open(assetsBlockPath);
                        } catch (Exception ex) {
                            UpdaterLog.logDebug("pre compare md5 assets file: " + assetsBlockPath + " not found");
                        }
                        if (stream != null) {
                            String assetsSrcMd5 = DownloadConfig.FileHashes.hashOf(stream);
                            String preMd5 = DownloadConfig.FileHashes.hashOf(assetsBlockFile);
                            if (!TextUtils.equals(assetsSrcMd5, preMd5)) {
                                try {
                                    // A new stream is opened for the copy rather than reusing the
                                    // one passed to hashOf.
                                    stream = context.getAssets().open(assetsBlockPath);
                                } catch (Exception ex) {
                                    UpdaterLog.logDebug("pre copyFileToTargetPathWithDecrypt assets file: " + assetsBlockPath + " not found");
                                }
                                if (stream != null) {
                                    File assetsPreFile = getAssetsBlockPreFile(context);
                                    boolean copyFileToTargetPathResult = DownloadConfig.ChunkConfig.writeStreamToPath(stream, assetsPreFile.getAbsolutePath());
                                    UpdaterLog.logDebug("assets [" + assetsBlockPath + "] block changed, copy success: " + copyFileToTargetPathResult);
                                    if (!copyFileToTargetPathResult) {
                                        deleteFile(assetsPreFile);
                                    }
                                }
                            } else {
                                UpdaterLog.logDebug("assets block not changed");
                            }
                        }
                    }
                    assetsBusy = false;
                }
            });
        }

        /**
         * Raw-resource form of syncAssetsBlock: finds the resource by name, hashes it against
         * rawBlock.jar, and on a mismatch writes rawBlockPre.jar from a second stream.
         */
        synchronized void syncRawBlock(Context context, String rawBlockPath) {
            rawBusy = true;

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File rawBlockFile = getRawBlockFile(context);
                    if (rawBlockFile.exists()) {
                        int rawResId = context.getResources().getIdentifier(rawBlockPath, "raw", context.getPackageName());
                        if (rawResId == 0) {
                            UpdaterLog.logDebug("raw [" + rawBlockPath + "] block file not found");
                        } else {
                            InputStream stream = context.getResources().openRawResource(rawResId);
                            if (stream == null) {
                                UpdaterLog.logDebug("pre compare md5: raw [" + rawBlockPath + "] block stream open failed");
                            } else {
                                String rawBlockMd5 = DownloadConfig.FileHashes.hashOf(stream);
                                String preMd5 = DownloadConfig.FileHashes.hashOf(rawBlockFile);
                                if (!TextUtils.equals(rawBlockMd5, preMd5)) {
                                    InputStream inputStream = context.getResources().openRawResource(rawResId);
                                    if (inputStream == null) {
                                        UpdaterLog.logDebug("pre copyFileToTargetPathWithDecrypt: raw [" + rawBlockPath + "] block stream open failed");
                                    } else {
                                        File rawPreFile = getRawBlockPreFile(context);
                                        boolean writeStreamToPathResult = DownloadConfig.ChunkConfig.writeStreamToPath(inputStream, rawPreFile.getAbsolutePath());
                                        UpdaterLog.logDebug("raw block changed, copy success:" + writeStreamToPathResult);
                                        if (!writeStreamToPathResult) {
                                            deleteFile(rawPreFile);
                                        }
                                    }
                                } else {                            // md5 not changed
                                    UpdaterLog.logDebug("raw block not changed");
                                }
                            }
                        }
                    }
                    rawBusy = false;
                }
            });
        }

        /**
         * Synchronized on the same instance as the sync methods, so a check waits while a sync
         * call is setting its flag and queueing its task.
         */
        synchronized boolean isFileSysBusy() {
            return fileSysBusy;
        }

        synchronized boolean isAssetsBusy() {
            return assetsBusy;
        }

        synchronized boolean isRawBusy() {
            return rawBusy;
        }
    }

    /**
     * Returns filesDir/<blockName>, creating it on first use; if that fails, the files directory
     * itself is returned and every block file name lands directly in it.
     */
    private static File getBlockDir(Context context) {
        File filesDir = context.getFilesDir();
        File blockDir = new File(filesDir, HotUpdaterConfig.getInstance().getBlockName());
        if (blockDir.exists()) {
            return blockDir;
        }
        if (blockDir.mkdirs()) {
            return blockDir;
        }
        return filesDir;
    }
}
