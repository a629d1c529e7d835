package com.jalriren.app.util;

/**
 * 应用目录
 */
public class AppPaths {

    public static class Dirs {
        /** HTTP缓存目录 */
        public static String cacheDir;
    }
}
