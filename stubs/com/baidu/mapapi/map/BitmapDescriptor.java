// Stand-in for the Baidu Map SDK's marker image: keeps the view or resource id it was made from, so tests can read it.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final View view;
    private final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }

    /** For tests: the view this image was made from, or null. */
    public View getView() {
        return view;
    }

    /** For tests: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
