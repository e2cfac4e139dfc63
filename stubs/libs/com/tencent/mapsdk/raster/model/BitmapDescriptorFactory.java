/*
 * Stand-in for the Tencent map SDK's BitmapDescriptorFactory (the SDK is not served in the form the code calls).
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
