/*
 * Stand-in for the Tencent map SDK's TencentMap (the SDK, a map renderer, is not served in the form the code
 * calls): keeps the markers, the camera, the info window adapter and the marker-click listener, and shows a
 * marker's info window in its MapView.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        void onInfoWindowDettached(Marker marker, View view);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    LatLng center = new LatLng(0, 0);
    int zoom = 10;

    TencentMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Markers are only kept here and never drawn, unlike the SDK, which shows them on the map.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                showInfoWindowOf(this);
            }

            @Override
            public void remove() {
                if (infoWindowMarker == this) {
                    hideInfoWindow();
                }
                markers.remove(this);
            }

            @Override
            public void performClick() {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(this)) {
                    showInfoWindowOf(this);
                }
            }
        };
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The camera jumps to the point at once, where the SDK animates the move.
     */
    public void animateTo(LatLng latLng) {
        center = latLng;
    }

    public void animateCamera(CameraUpdate update) {
        center = update.target;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    private void showInfoWindowOf(Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window != null) {
            // The window is centred in the map view wherever the marker is, where the SDK places
            // it above the marker.
            mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            infoWindowMarker = marker;
            infoWindow = window;
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindowAdapter.onInfoWindowDettached(infoWindowMarker, infoWindow);
            infoWindowMarker = null;
            infoWindow = null;
        }
    }
}
