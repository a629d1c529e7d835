/*
 * Google Maps helpers: the distance between two points, circle and marker options to draw on a
 * map, and reverse geocoding of a point into an address through the Geocoding web service.
 * reverseGeocode sends the request with the app's HTTP classes, parseAddress turns the JSON reply
 * into one string, and the caller's AddressCallback receives it; a failed request reaches the
 * callback as an empty string. distanceBetween fills two shared Location objects on each call.
 */
package com.jalriren.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.call.RequestConfig;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图工具类
 */
public class MapUtils {

    /**
     * Reused by distanceBetween instead of allocating per call; the provider name stays empty
     * because only coordinates are set on them.
     */
    private static Location firstLocation = new Location("");
    private static Location secondLocation = new Location("");

    /**
     * 获取两个坐标的距离(米)
     */
    public static double distanceBetween(LatLng firstLatLng, LatLng secondLatLng) {
        firstLocation.setLatitude(firstLatLng.latitude);
        firstLocation.setLongitude(firstLatLng.longitude);
        secondLocation.setLatitude(secondLatLng.latitude);
        secondLocation.setLongitude(secondLatLng.longitude);
        // distanceTo returns meters as a float, widened here to double.
        return firstLocation.distanceTo(secondLocation);
    }

    /**
     * 生成GoogleMap圆圈
     */
    @NonNull
    public static CircleOptions buildCircleOptions(Context context, LatLng latLng, double radius, int strokeRes, int fillRes) {
        // The stroke is fixed at 1 pixel; both colors are read from color resource ids, not taken
        // as raw color values.
        return new CircleOptions().center(latLng)
                .radius(radius)
                .strokeColor(context.getResources().getColor(strokeRes))
                .strokeWidth(1F)
                .fillColor(context.getResources().getColor(fillRes));
    }

    /**
     * 根据view生成Marker
     */
    public static MarkerOptions buildMarkerFromView(LatLng latLng, View layout) {
        // Measuring with UNSPECIFIED lets the view take its own preferred size, and layout gives
        // it those bounds, so a view not attached to any window can still be drawn into a bitmap.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache();
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (null != bitmap) {
            bitmap.recycle();
        }
        layout.destroyDrawingCache();
        return buildMarkerOptions(latLng, markerIcon);
    }

    /**
     * 生成Marker标识
     */
    public static MarkerOptions buildMarkerOptions(LatLng latLng, BitmapDescriptor icon) {
        // Anchor (0.5, 1) puts the bottom center of the icon on the point, so a pin-shaped icon
        // points at the location.
        return new MarkerOptions().anchor(0.5F, 1F)
                .icon(icon)
                .position(latLng);
    }

    /**
     * 地址反查
     */
    public static void reverseGeocode(final Activity activity, LatLng latLng, final AddressCallback callback) {

        // 创建请求
        HttpRequest request = RequestFactory.createPostRequest();

        request.setUrl("https://maps.googleapis.com/maps/api/geocode/json");

        // Assumes createPostRequest returns a PostRequest; any other type throws
        // ClassCastException here.
        PostRequest postRequest = (PostRequest) request;

        // 设置参数
        postRequest.addParam("latlng", latLng.latitude + "," + latLng.longitude);
        // The API key is read from the app's manifest meta-data under this name.
        postRequest.addParam("key", AppVersion.getMetaData(activity, "geolocation.api.API_KEY"));
        // Results are requested in the default locale's language. The 邮政编码 check in parseAddress applies only
        // when the app language is Chinese.
        postRequest.addParam("language", Locale.getDefault().getLanguage());

        // 设置数据Tag
        postRequest.setTag(activity);

        // Connect, read and write timeouts are each 15000 ms, that is 15 seconds.
        RequestConfig config = postRequest.build();
        config.setConnectTimeout(15000L);
        config.setReadTimeout(15000L);
        config.setWriteTimeout(15000L);
        config.execute(new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errno, String errmsg) {

                // A finishing activity ends the handler here, so the callback is not called at all
                // for that request.
                if (activity.isFinishing()) return;

                // 地址值
                String address = "";

                // errno 0 is the success case; any other errno leaves address empty and the
                // callback still runs.
                if (errno == 0) {
                    address = parseAddress(response);

                    Logger2.info("获取到的地址为：" + address);
                }

                if (null != callback) {
                    callback.onAddress(address);
                }
            }
        });
    }

    /**
     * 解析地址结果
     */
    private static String parseAddress(JSONObject data) {
        if (null == data) return "";

        // Geocoding replies carry a status field; anything but "OK", such as ZERO_RESULTS, yields
        // an empty string.
        if (!TextUtils.equals("OK", data.optString("status"))) {
            return "";
        }

        JSONArray results = data.optJSONArray("results");
        if (null != results && results.length() > 0) {
            JSONObject first = results.optJSONObject(0);

            // 格式化地址(有些地址会带邮政编码，取第一个空格前的字段)
            String address = first.optString("formatted_address");
            // Example: "A区B路 邮政编码: 123456" in Chinese mode splits on spaces and keeps "A区B路"; in
            // other languages the full formatted address is returned.
            if (AppUtils.isChinese() && address.contains(" ") && address.contains("邮政编码")) {
                String[] tmp = address.split(" ");
                address = tmp[0];
            }

            return address;
        }
        return "";
    }

    /**
     * 回调接口
     */
    public interface AddressCallback {

        /**
         * Receives the formatted address, or an empty string when the request failed or no result
         * came back.
         */
        void onAddress(String address);
    }
}
