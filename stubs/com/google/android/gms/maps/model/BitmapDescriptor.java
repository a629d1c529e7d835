// Stand-in for the Google Maps SDK's marker image: keeps the resource id or a copy of the bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** For tests: the drawable resource id, or 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** For tests: the copied bitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
