/*
 * Describes a single channel: name, URL, resource type, and exposure reporting.
 */
package com.bririra.mob.data;

public interface INativChannel {

    String getName();

    String getUrl();

    /**
     * 上报频道曝光
     */
    void onExposed();

    int getResType();
}
