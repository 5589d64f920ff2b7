// Stand-in for the Google Maps Android API's BitmapDescriptor: remembers the drawable resource or
// bitmap a marker icon was made from, so a test can tell which icon a marker has.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id given to fromResource, or 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap given to fromBitmap, or null for a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
