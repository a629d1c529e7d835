package com.jalriren.app.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null、空串或只有空白时为true
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
