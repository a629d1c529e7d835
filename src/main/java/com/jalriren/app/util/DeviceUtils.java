package com.jalriren.app.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    private static final String KEY_UDID = "udid";

    /**
     * 设备唯一标识（登录签名和udid表单字段）：ANDROID_ID，取不到时用保存在配置里的随机值
     */
    public static String getUdid(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(udid)) {
            return udid;
        }
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        udid = prefs.getString(KEY_UDID);
        if (StringUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(KEY_UDID, udid);
        }
        return udid;
    }
}
