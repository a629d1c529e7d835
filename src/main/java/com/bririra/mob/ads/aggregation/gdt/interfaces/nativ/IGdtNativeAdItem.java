package com.bririra.mob.ads.aggregation.gdt.interfaces.nativ;

import android.view.View;

import java.util.List;

/**
 * A GDT native ad as the block sees it.
 */
public interface IGdtNativeAdItem {
    double getAPPPrice();
    int getAPPScore();
    int getAPPStatus();
    int getAdPatternType();
    int getBigPicWidth();
    int getBitPicHeight();
    String getDesc();
    long getDownloadCount();
    String getIconUrl();
    List<String> getImgList();
    String getImgUrl();
    int getProgress();
    String getTitle();
    boolean isAPP();
    boolean isVideoType();
    void onClicked(View clickView);
    void onExposured(View exposureView);
    void destory();
}
