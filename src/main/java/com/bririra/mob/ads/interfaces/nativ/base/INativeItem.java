/*
 * Display content shared by native items: source, title, description, label, thumbnail, image
 * list, image mode, logo, popularity, raw data and filter words.
 */
package com.bririra.mob.ads.interfaces.nativ.base;

import com.bririra.mob.ads.interfaces.IImage;

import java.util.List;

public interface INativeItem {

    String getSource();

    String getTitle();

    String getDesc();

    String getLabel();

    IImage getThumbNail();

    List<IImage> getImgUrl();

    int getImageMode();

    String getLogoUrl();

    String getPopularity();

    String getRawData();

    List<String> getFilterWords();

}
