// Stand-in for the GDT (Tencent) ad SDK's NativeADDataRef: a native ad with only a title (no app, no images).
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeADDataRef {
    private final String title;

    NativeADDataRef(String title) {
        this.title = title;
    }

    public double getAPPPrice() { return 0; }
    public int getAPPScore() { return 0; }
    public int getAPPStatus() { return 0; }
    public int getAdPatternType() { return 1; }
    public int getPictureWidth() { return 0; }
    public int getPictureHeight() { return 0; }
    public String getDesc() { return ""; }
    public long getDownloadCount() { return 0; }
    public String getIconUrl() { return null; }
    public List<String> getImgList() { return Collections.emptyList(); }
    public String getImgUrl() { return null; }
    public int getProgress() { return 0; }
    public String getTitle() { return title; }
    public boolean isAPP() { return false; }
    public void onClicked(View view) { }
    public void onExposured(View view) { }
}
