// Stand-in for the Baidu Map SDK's marker image: keeps the view it was made from, so tests can read it.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }

    /** For tests: the view this image was made from. */
    public View getView() {
        return view;
    }
}
