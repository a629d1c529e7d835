package com.bririra.mob.block;

import org.json.JSONObject;

/**
 * The block-list answer: poll settings and, when there is one, the block to run
 * ({"pollTimeInterval":"..","pollTimesPerDayLimit":"..","block":{"pluginId","versionCode","url","md5","onlyWifi"}}).
 */
public class ResponseData {
    String pollTimeInterval;
    String pollTimesPerDayLimit;
    BlockInfo blockInfo;

    public static ResponseData parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ResponseData data = new ResponseData();
            data.pollTimeInterval = o.optString("pollTimeInterval", null);
            data.pollTimesPerDayLimit = o.optString("pollTimesPerDayLimit", null);
            data.blockInfo = BlockInfo.fromJson(o.optJSONObject("block"), null);
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
