/*
 * Stand-in for Tencent lbssearch's Location (that old SDK is not served in the form the code calls): a point to
 * search at.
 */
package com.tencent.lbssearch.object;

public class Location {
    public float lat;
    public float lng;
}
