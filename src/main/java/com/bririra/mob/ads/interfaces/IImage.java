/*
 * Describes one ad image by its URL, width and height.
 */
package com.bririra.mob.ads.interfaces;

public interface IImage {

    String getUrl();

    int getWidth();

    int getHeight();
}
