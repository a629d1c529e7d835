package com.bririra.mob.block;

import com.bririra.mob.log.DownloadConfig;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

/**
 * The block-list request: media, channel, sub-channel, SDK version, the running block's version
 * and where the device is.
 */
public class RequestInfo {
    final String mediaId;
    final String pluginId;
    final String versionCode;
    final String sdkVersion;
    String blockVersion;
    private String province;
    private String city;

    public RequestInfo(String mediaId, String pluginId, String versionCode, String sdkVersion) {
        this.mediaId = mediaId;
        this.pluginId = pluginId;
        this.versionCode = versionCode;
        this.sdkVersion = sdkVersion;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Form body; "sign" is the MD5 of the other fields.
     */
    public String toSignedParam() {
        String[][] fields = {{"mediaId", mediaId}, {"pluginId", pluginId}, {"versionCode", versionCode},
                {"sdkVersion", sdkVersion}, {"blockVersion", blockVersion}, {"province", province}, {"city", city}};
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] f : fields) {
                sb.append(f[0]).append('=').append(f[1] == null ? "" : URLEncoder.encode(f[1], "UTF-8")).append('&');
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String body = sb.toString();
        return body + "sign=" + DownloadConfig.FileHashes.hashOf(new ByteArrayInputStream(body.getBytes()));
    }
}
