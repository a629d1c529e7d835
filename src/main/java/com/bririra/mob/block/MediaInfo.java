package com.bririra.mob.block;

import org.json.JSONObject;

/**
 * Who asked for a block: the media (app key), channel, sub-channel and SDK version.
 */
public class MediaInfo {
    final String mediaId;
    final String pluginId;
    final String versionCode;
    final String sdkVersion;

    MediaInfo(String mediaId, String pluginId, String versionCode, String sdkVersion) {
        this.mediaId = mediaId;
        this.pluginId = pluginId;
        this.versionCode = versionCode;
        this.sdkVersion = sdkVersion;
    }

    public static MediaInfo from(RequestInfo info) {
        return new MediaInfo(info.mediaId, info.pluginId, info.versionCode, info.sdkVersion);
    }

    JSONObject toJson() throws Exception {
        return new JSONObject().put("mediaId", mediaId).put("pluginId", pluginId)
                .put("versionCode", versionCode).put("sdkVersion", sdkVersion);
    }

    static MediaInfo fromJson(JSONObject o) {
        return o == null ? null : new MediaInfo(o.optString("mediaId"), o.optString("pluginId"),
                o.optString("versionCode"), o.optString("sdkVersion"));
    }
}
