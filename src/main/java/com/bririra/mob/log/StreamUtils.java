/*
 * Reads a whole stream into a UTF-8 string and closes several resources while logging, not
 * throwing, close errors.
 */
package com.bririra.mob.log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Returns null for a null stream; otherwise copies in 1024-byte chunks until read returns -1
     * and decodes the bytes as UTF-8. The caller's stream is closed through its buffered wrapper
     * in the finally block even when reading throws, and the IOException still reaches the caller.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        String blockCode = null;
        if (inputStream != null) {
            BufferedInputStream bufferedInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(inputStream);
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf, 0, len);
                    byteArrayOutputStream.flush();
                }
                blockCode = byteArrayOutputStream.toString("utf-8");
            } finally {
                closeQuietly(byteArrayOutputStream, bufferedInputStream);
            }
        }
        return blockCode;
    }

    /**
     * Closes each non-null argument in order; a failed close is logged and the rest are still
     * closed. A null or empty array does nothing.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length <= 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    UpdaterLog.logDebug(closeable + " close failed");
                }
            }
        }
    }
}
