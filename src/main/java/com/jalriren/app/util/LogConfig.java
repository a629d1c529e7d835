package com.jalriren.app.util;

/**
 * 日志配置
 */
public class LogConfig {

    /** Log Tag */
    public static final String TAG = "JalriRen";
}
