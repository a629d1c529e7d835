// Stand-in for the Google Maps SDK's marker image factory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    /** Copies the bitmap: the caller may recycle its own afterwards. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        Bitmap copy = bitmap == null || bitmap.isRecycled() ? null
                : bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
        return new BitmapDescriptor(0, copy);
    }
}
