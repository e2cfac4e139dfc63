/*
 * Stand-in for the Tencent map SDK's Projection (the SDK is not served in the form the code calls): converts
 * between points on the map and pixels on the view, around the camera centre, 256 * 2^zoom pixels for 360 degrees.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;

public class Projection {

    private final LatLng center;
    private final double pixelsPerDegree;
    private final int width;
    private final int height;

    Projection(TencentMap map, int width, int height) {
        center = map.center;
        pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = width / 2 + (latLng.getLongitude() - center.getLongitude()) * pixelsPerDegree;
        double y = height / 2 - (latLng.getLatitude() - center.getLatitude()) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.getLatitude() - (point.y - height / 2) / pixelsPerDegree,
                center.getLongitude() + (point.x - width / 2) / pixelsPerDegree);
    }
}
