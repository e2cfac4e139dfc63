/*
 * Builds the info window for a Tencent map marker: a white box with black text holding the
 * marker's title, padded 8 dp on every side.
 */
package com.valterel.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

/**
 * Map info window that shows the marker's title.
 */
public class MapWindowAdapter implements TencentMap.InfoWindowAdapter {

    private Context mContext;

    public MapWindowAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new TextView is built on every call, so nothing is shared between markers.
        TextView titleText = new TextView(mContext);
        // 8 dp is converted to pixels for the current screen density by ScreenUtil.getPxByDp.
        int padding = ScreenUtil.getPxByDp(mContext, 8);
        titleText.setPadding(padding, padding, padding, padding);
        titleText.setBackgroundColor(Color.WHITE);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(marker.getTitle());
        return titleText;
    }

    @Override
    public void onInfoWindowDettached(Marker marker, View view) {
    }
}
