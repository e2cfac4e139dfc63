/*
 * Stand-in for the Tencent map SDK's BitmapDescriptor (the SDK is not served in the form the code calls): a marker
 * icon.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
