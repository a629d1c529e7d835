/*
 * Requested ad width and height plus a mode; the interface defines four mode constants, numbered 1
 * to 4.
 */
package com.bririra.mob.ads.interfaces.base;

public interface IADSize {

    public static final int MODE_AUTO = 1;
    public static final int MODE_CROP = 2;
    public static final int MODE_SCALE = 3;

    public static final int MODE_STRETCH = 4;

    int getWidth();

    int getHeight();

    int getMode();
}
