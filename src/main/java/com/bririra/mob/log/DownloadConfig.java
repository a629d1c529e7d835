package com.bririra.mob.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File copy and MD5 helpers of the block updater.
 */
public class DownloadConfig {

    public static class ChunkConfig {

        public static boolean copyFileToPath(String srcPath, String dstPath) {
            try {
                return writeStreamToPath(new FileInputStream(srcPath), dstPath);
            } catch (Exception e) {
                UpdaterLog.logWarnThrowable("copy " + srcPath + " failed", e);
                return false;
            }
        }

        /**
         * Writes the whole stream to dstPath (through a temp file) and closes the stream.
         */
        public static boolean writeStreamToPath(InputStream in, String dstPath) {
            File dst = new File(dstPath);
            File tmp = new File(dstPath + ".tmp");
            OutputStream out = null;
            try {
                File dir = dst.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(tmp);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                out = null;
                BlockFiles.deleteFile(dst);
                return tmp.renameTo(dst);
            } catch (Exception e) {
                UpdaterLog.logWarnThrowable("write " + dstPath + " failed", e);
                BlockFiles.deleteFile(tmp);
                return false;
            } finally {
                StreamUtils.closeQuietly(in, out);
            }
        }
    }

    public static class FileHashes {

        public static String hashOf(File file) {
            try {
                return file.exists() ? hashOf(new FileInputStream(file)) : null;
            } catch (Exception e) {
                return null;
            }
        }

        public static String hashOfString(String path) {
            return path == null ? null : hashOf(new File(path));
        }

        /**
         * Lower-case hex MD5 of the rest of the stream, which is closed; null on a read error.
         */
        public static String hashOf(InputStream in) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : md.digest()) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (Exception e) {
                return null;
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
    }
}
