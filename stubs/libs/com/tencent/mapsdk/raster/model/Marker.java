/*
 * Stand-in for the Tencent map SDK's Marker (the SDK is not served in the form the code calls): a marker kept by a
 * TencentMap, which supplies showing its info window, removing it and tapping it.
 */
package com.tencent.mapsdk.raster.model;

public abstract class Marker {

    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public abstract void showInfoWindow();

    public abstract void remove();

    /** A tap on the marker: the map's marker-click listener, then its info window unless the listener consumed it. */
    public abstract void performClick();

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
