package com.jalriren.app.util;

import android.widget.ImageView;

import com.jalriren.app.R;

import java.io.File;

/**
 * 图片加载（Glide）：网络地址或本地文件路径
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        load(view, url, R.drawable.img_avatar);
    }

    public static void load(ImageView view, String url, int placeholderRes) {
        Object model = url;
        if (!StringUtils.isEmpty(url) && !isValidUrl(url)) {
            model = new File(url);
        }
        GlideUtils.with(view.getContext()).load(model)
                .placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /**
     * http(s)地址
     */
    public static boolean isValidUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
