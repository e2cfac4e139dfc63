/*
 * Stand-in for the Tencent map SDK's CameraUpdate (the SDK is not served in the form the code calls): a camera
 * move.
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
