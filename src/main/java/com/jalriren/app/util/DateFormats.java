package com.jalriren.app.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式与存储目录
 */
public class DateFormats {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** 消息时间：ChatMessageAdapter按DATE_TIME_FORMAT解析回来，所以格式相同 */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 应用的存储目录，由AppBootstrap.init()按当前应用设置并创建。
     * 以“/”结尾的可直接接文件名；voiceDir、recordDir、imageDir不带结尾分隔符。
     */
    public static class StoragePaths {
        /** 根目录（外部存储上的应用目录，不可用时为内部目录） */
        public static String rootDir;
        /** 内部目录下的图片临时目录（拍照、裁剪） */
        public static String internalDir;
        /** 外部目录下的图片目录（裁剪输出） */
        public static String externalDir;
        /** 语音消息目录 */
        public static String voiceDir;
        /** 同voiceDir，带结尾分隔符 */
        public static String VOICE_DIR;
        /** 录音目录 */
        public static String recordDir;
        /** 图片消息目录 */
        public static String imageDir;
    }

    public static class Paths {
        /** 升级包下载到公共下载目录 */
        public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;
    }
}
