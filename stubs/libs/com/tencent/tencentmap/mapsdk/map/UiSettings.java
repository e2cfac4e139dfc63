/*
 * Stand-in for the Tencent map SDK's UiSettings (the SDK is not served in the form the code calls): where the map
 * puts its logo and scale bar.
 */
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

    private int logoPosition;
    private int scaleViewPosition;

    UiSettings() {
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setScaleViewPosition(int position) {
        scaleViewPosition = position;
    }
}
