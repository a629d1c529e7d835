/*
 * Downloads one file over HTTP into task.savePath, resuming from the bytes already on disk with a
 * Range header, then checks the result against task.version and reports through a TaskListener.
 * execute clears the retry counters and runs doDownload on a background executor. doDownload opens
 * the connection through openConnection4, which follows redirects, and streams the body; on a bad
 * status or an exception it calls retry, which waits for a network and re-enters doDownload.
 * Retries and redirects recurse, so doDownload returns only once the whole chain ends. The
 * counters, resume flag and wait budget are instance fields shared by every attempt of a run.
 */
package com.obrivel.mob.net.download;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrivel.mob.block.DownloadTask;
import com.obrivel.mob.block.TaskExecutor;
import com.obrivel.mob.block.TaskListener;
import com.bririra.mob.log.DownloadConfig;
import com.bririra.mob.log.BlockFiles;
import com.obrivel.mob.util.DeviceInfo;
import com.bririra.mob.log.NetworkUtils;
import com.bririra.mob.log.StreamUtils;
import com.bririra.mob.log.UpdaterLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class BlockDownloader implements TaskExecutor {
    private Context context;

    /**
     * Redirects followed in the current attempt; doDownload resets it and openConnection4 caps it.
     */
    private int redirectCount;
    /**
     * Counts consecutive failed attempts: retry increments it, any read that returns bytes clears
     * it, and each failure path compares it against 3.
     */
    private int retryCount;
    /**
     * Counts retries over the whole run and is never cleared by progress; retry stops calling
     * itself once this reaches 20.
     */
    private int totalRetryCount;
    /**
     * Counts response bodies started; execute does not reset it, so it keeps counting across runs
     * of the same instance.
     */
    private int blockCount;
    /**
     * Time slept in waitForNetwork since the last retry call; it is the budget that ends the wait.
     */
    private int waitedMillis;
    /**
     * Cleared once a server answers a resumed request with 200. From then on no Range header is
     * sent, and failed attempts restart from byte 0.
     */
    private boolean resumeSupported = true;
    /**
     * Written by the worker thread and read by isRunning from other threads, hence volatile.
     */
    private volatile boolean downloading;

    public BlockDownloader(Context context) {
        this.context = context;
    }

    /**
     * On API 24 and up, getContentLengthLong handles sizes beyond int. Older releases parse the
     * header text themselves and fall back to getContentLength, which yields -1 when the length is
     * absent or too large for an int.
     */
    private long getContentLength(HttpURLConnection conn) {
        long contentLength;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentLength = conn.getContentLengthLong();
        } else {
            String lengthStr = conn.getHeaderField("content-length"); //可能为空，也有可能是纯数字
            if (!TextUtils.isEmpty(lengthStr) && TextUtils.isDigitsOnly(lengthStr)) {
                contentLength = Long.parseLong(lengthStr);
            } else {
                contentLength = conn.getContentLength();
            }
        }
        return contentLength;
    }

    /**
     * Each redirect hop increments redirectCount, so after the reset in doDownload hops 1 to 9 are
     * followed and the tenth throws. Both redirect failures throw IllegalAccessException, which
     * doDownload catches like any other failed attempt.
     */
    private HttpURLConnection openConnection4(String url, String userAgent, final long loaded) throws IOException, IllegalAccessException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Encoding", "identity"); //关闭gzip压缩
        conn.addRequestProperty("Connection", "keep-alive"); // 尝试进行连接复用
        if (!TextUtils.isEmpty(userAgent)) {
            conn.addRequestProperty("User-Agent", userAgent);
        }

        conn.setConnectTimeout(10_000); //10s
        conn.setReadTimeout(10_000);

        // Example: with 1000 bytes already saved the header is bytes=1000-, asking only for the
        // rest of the file.
        if (loaded > 0 && resumeSupported) {
            conn.setRequestProperty("Range", "bytes=" + loaded + "-");
        }

        // getResponseCode sends the request, so every request header must be set before this line.
        int responseCode = conn.getResponseCode();
        UpdaterLog.logDebug("responseCode:" + responseCode);
        String redirectedUrl = conn.getHeaderField("Location");
        if (NetworkUtils.isRedirectCode(responseCode)) {
            if (++redirectCount < 10) {
                if (redirectedUrl != null) {
                    conn.disconnect();
                    return openConnection4(redirectedUrl, userAgent, loaded);
                } else {
                    String msg = String.format(Locale.ENGLISH,
                            "receive %d (redirect) but the location is null" + " with response [%s]",
                            responseCode,
                            conn.getHeaderFields());
                    throw new IllegalAccessException(msg);
                }
            } else {
                throw new IllegalAccessException("redirect times reach max");
            }
        } else {
            return conn;
        }
    }

    /**
     * Sleeps in 8-second steps until a network is available, or Wi-Fi when onlyWifi is true, and
     * returns false once waitedMillis passes 60000. From 0 this allows eight sleeps: after the
     * eighth waitedMillis is 64000, so the next call returns false. The first sleep happens even
     * if a network is already up.
     */
    private boolean waitForNetwork(int connectRetryCount, boolean onlyWifi) {
        if (waitedMillis > 60_000) {
            return false;
        }
        SystemClock.sleep(8_000L);
        waitedMillis += 8_000;

        if (NetworkUtils.isNetworkAvailable(context)) {
            boolean wifiConnected = NetworkUtils.isWifiConnected(context);
            // Any network is enough unless onlyWifi is set; otherwise keep waiting until Wi-Fi
            // appears or the budget runs out.
            return wifiConnected || !onlyWifi || waitForNetwork(++connectRetryCount, onlyWifi);
        } else {
            return waitForNetwork(++connectRetryCount, onlyWifi);
        }
    }

    /**
     * Runs one attempt starting at task.totalSize, the byte count already in the file, while
     * task.downloadedSize holds the expected full size. A 200 or 206 streams the body and a 416
     * discards the file. Other codes and exceptions go to retry until retryCount reaches 3.
     */
    private void doDownload(final DownloadTask task, final TaskListener listener) {
        redirectCount = 0;

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        int responseCode = 0;
        try {
            String userAgent = DeviceInfo.getUserAgent(context);
            // task.taskId serves as the request URL and task.totalSize as the resume offset.
            conn = openConnection4(task.taskId, userAgent, task.totalSize);
            responseCode = conn.getResponseCode();
            // A 200 while bytes are already saved means the whole file is coming, and appending it
            // would duplicate the saved start. So the file is deleted, resuming is turned off and
            // the attempt restarts from zero.
            if (responseCode == 200 && task.totalSize > 0L) {
                //不支持partial content
                resumeSupported = false;
                UpdaterLog.logDebug("not support partial content, delete file " + BlockFiles.deleteFilePath(task.savePath));
                task.totalSize = 0L;
                conn.disconnect();
                doDownload(task, listener);
                return;
            }
            if (responseCode == 200 || responseCode == 206) {
                //update progress
                if (task.downloadedSize <= 0L) {
                    long contentLength = getContentLength(conn);
                    if (contentLength > 0) {
                        task.downloadedSize = task.totalSize + contentLength;
                    }
                }

                is = new BufferedInputStream(conn.getInputStream());
                String downloadBlockPreFile = task.savePath;
                // Appends when resuming so the saved bytes are kept; otherwise the file is
                // truncated.
                os = new BufferedOutputStream(new FileOutputStream(downloadBlockPreFile, task.totalSize > 0L));

                // Each attempt that reaches this point reports a higher count through
                // onTaskProgress.
                ++blockCount;

                if (listener != null) {
                    listener.onTaskProgress(task, blockCount);
                }

                byte[] buffer = new byte[8 * 1024]; //8k
                UpdaterLog.logDebug("responseCode:" + responseCode + ", totalSize:" + task.downloadedSize + ", currentSize:" + task.totalSize);

                int totalProgress = 0;
                // The first percentage reflects the bytes already on disk. Example: 1000 of 4000
                // gives 100000 / 4000 = 25.
                if (task.downloadedSize > 0) {
                    totalProgress = (int) (task.totalSize * 100L / task.downloadedSize + 0.5f);
                    if (listener != null) {
                        listener.onProgress(totalProgress);
                    }
                }

                int written;
                while ((written = is.read(buffer)) != -1) {
                    os.write(buffer, 0, written);
                    task.totalSize += written;
                    // maybe null
                    if (listener != null) {
                        int p = 0;
                        if (task.downloadedSize > 0L) {
                            p = (int) (task.totalSize * 100L / task.downloadedSize + 0.5f);
                        }

                        // Only increases are reported, so within one attempt the listener sees
                        // each percentage at most once.
                        if (p > totalProgress) {
                            totalProgress = p;
                            listener.onProgress(p);
                        }
                    }
                    // Because received bytes clear retryCount, the limit of 3 applies to
                    // consecutive failures rather than to the whole run.
                    if (written > 0) {
                        retryCount = 0;
                    }
                }

                //flush to disk
                os.flush();

                //关闭流后再校验
                StreamUtils.closeQuietly(os, is);

                //校验MD5
                String fileVersion = DownloadConfig.FileHashes.hashOfString(task.savePath);
                // task.version holds the expected hash. On a match the listener gets the saved
                // path; otherwise the file is deleted and the task fails without a retry.
                if (TextUtils.equals(fileVersion, task.version)) {
                    if (listener != null) {
                        listener.onBlockLoaded(task.savePath, task.blockInfo);
                    }
                } else {
                    boolean deleted = BlockFiles.deleteFilePath(task.savePath);
                    UpdaterLog.logError("server file MD5 is " + task.version + ", download file MD5 is " + fileVersion + ", and delete file is " + deleted);
                    if (listener != null) {
                        listener.onTaskFailed("download successful, but MD5 is error", null);
                    }
                }
            } else if (responseCode == 416) {
                UpdaterLog.logDebug("request file failed, response code is " + responseCode);
                //删除文件
                BlockFiles.deleteFilePath(task.savePath);
                task.totalSize = 0L;
                // retry over
                if (retryCount >= 3) {
                    if (listener != null) {
                        listener.onTaskFailed("download failed, response responseCode is " + responseCode, null);
                    }
                } else {
                    UpdaterLog.logDebug("request file failed, response code is " + responseCode);
                    conn.disconnect();
                    retry(task, listener);
                }
            } else {
                if (retryCount >= 3) {
                    if (listener != null) {
                        listener.onTaskFailed("download failed, response responseCode is " + responseCode, null);
                    }
                } else {
                    UpdaterLog.logDebug("request file failed, response code is " + responseCode);
                    conn.disconnect();
                    retry(task, listener);
                }
            }
        } catch (Exception e) {
            StreamUtils.closeQuietly(is, os);
            //重试三次，然后失败处理

            // retry over
            if (retryCount >= 3) {
                if (listener != null) {
                    listener.onTaskFailed("download failed, response rsponseCode is " + responseCode, null);
                }
            } else {
                UpdaterLog.logWarnThrowable("request file failed, rsponse code is " + responseCode, e);
                //retry
                final String downloadBlockPreFile = task.savePath;
                File file = new File(downloadBlockPreFile);
                // When resuming works, the offset is re-read from the file length, which counts
                // what actually reached the file; otherwise the file is deleted and the download
                // restarts.
                if (resumeSupported) {
                    if (file.exists()) {
                        task.totalSize = file.length();
                    }
                } else {
                    UpdaterLog.logDebug("not support partial content, delete file " + BlockFiles.deleteFile(file));
                    task.totalSize = 0L;
                }

                if (conn != null) {
                    conn.disconnect();
                }
                retry(task, listener);
            }
        } finally {
            StreamUtils.closeQuietly(is, os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each call resets the wait budget, increments both counters and waits for a network, with
     * onlyWifi taken from task.complete. If the wait fails, it calls itself while retryCount is
     * under 3 and totalRetryCount under 20; otherwise the listener gets onTaskFailed.
     */
    private void retry(DownloadTask task, TaskListener listener) {
        waitedMillis = 0;
        ++retryCount;
        ++totalRetryCount;
        UpdaterLog.logDebug("startRetry: current retry times is " + retryCount + ", total retry times is " + totalRetryCount);
        if (waitForNetwork(0, task.complete)) {
            UpdaterLog.logDebug("startRetry: waitingSuitableNetworkType successful");
            doDownload(task, listener);
        } else {
            UpdaterLog.logDebug("startRetry: waitingSuitableNetworkType failed");
            if (retryCount < 3 && totalRetryCount < 20) {
                retry(task, listener);
            } else if (listener != null) {
                listener.onTaskFailed("retry time is use up", null);
            }
        }
    }

    @Override
    public synchronized void execute(final DownloadTask task, final TaskListener listener) {
        retryCount = 0;
        totalRetryCount = 0;
        downloading = true;
        //启动任务
        com.bririra.mob.log.TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTaskStart(task);
                }
                doDownload(task, listener);
                downloading = false;
            }
        });
    }

    @Override
    public synchronized boolean isRunning() {
        return downloading;
    }
}
