/*
 * Read-only slot configuration passed to init: slot ID and type, app ID, package name and media
 * name.
 */
package com.bririra.mob.ads.interfaces;

public interface ISDKSlot {

    String getSlotId();

    String getSlotType();

    String getAppId();

    String getPackageName();

    String getMediaName();

}
