/*
 * One ad image, given by its URL with a width and a height.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ;

public interface ITTImage {
    String getUrl();

    int getWidth();

    int getHeight();
}
