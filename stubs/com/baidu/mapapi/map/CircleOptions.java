// Stand-in for the Baidu Map SDK's circle overlay options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        return new Overlay(map, this);
    }

    /** For tests. */
    public LatLng getCenter() {
        return center;
    }

    /** For tests: radius in metres. */
    public int getRadius() {
        return radius;
    }

    /** For tests. */
    public int getFillColor() {
        return fillColor;
    }
}
