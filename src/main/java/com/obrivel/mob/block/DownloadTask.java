package com.obrivel.mob.block;

import com.bririra.mob.block.BlockInfo;

/**
 * One block download. The two size fields are named the other way round: totalSize is what has
 * been downloaded, downloadedSize the whole length.
 */
public class DownloadTask {
    /** The URL. */
    public String taskId;
    public String savePath;
    /** The expected MD5. */
    public String version;
    public long totalSize;
    public long downloadedSize;
    /** Download only on Wi-Fi. */
    public boolean complete;
    public BlockInfo blockInfo;
}
