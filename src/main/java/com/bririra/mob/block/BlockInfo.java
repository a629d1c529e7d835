package com.bririra.mob.block;

import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.log.PrefsUtils;

import org.json.JSONObject;

/**
 * A block the server offers: id, version, download URL and MD5, and who asked for it. The one in
 * the cache slot is kept in the preferences.
 */
public class BlockInfo {
    String pluginId;
    String versionCode;
    String url;
    String md5;
    boolean onlyWifi;
    MediaInfo mediaInfo;

    public static BlockInfo loadCachedBlockInfo(Context context) {
        return load(context, "cacheBlockInfo");
    }

    static BlockInfo load(Context context, String key) {
        String json = PrefsUtils.getString2(context, key);
        try {
            return TextUtils.isEmpty(json) ? null : fromJson(new JSONObject(json), null);
        } catch (Exception e) {
            return null;
        }
    }

    void save(Context context, String key) {
        try {
            JSONObject o = new JSONObject().put("pluginId", pluginId).put("versionCode", versionCode)
                    .put("url", url).put("md5", md5).put("onlyWifi", onlyWifi);
            if (mediaInfo != null) {
                o.put("media", mediaInfo.toJson());
            }
            PrefsUtils.setString(context, key, o.toString());
        } catch (Exception e) {
            PrefsUtils.setString(context, key, "");
        }
    }

    static BlockInfo fromJson(JSONObject o, MediaInfo mediaInfo) {
        if (o == null || TextUtils.isEmpty(o.optString("url"))) {
            return null;
        }
        BlockInfo info = new BlockInfo();
        info.pluginId = o.optString("pluginId");
        info.versionCode = o.optString("versionCode");
        info.url = o.optString("url");
        info.md5 = o.optString("md5");
        info.onlyWifi = o.optBoolean("onlyWifi");
        info.mediaInfo = mediaInfo != null ? mediaInfo : MediaInfo.fromJson(o.optJSONObject("media"));
        return info;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
