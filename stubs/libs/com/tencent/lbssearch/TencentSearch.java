/*
 * Stand-in for Tencent lbssearch's TencentSearch (that old SDK, a web search service, is not served in the form the
 * code calls): answers a reverse geocoding on the main thread with an address made from the coordinates.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import org.apache.http.Header;

import java.util.Locale;

public class TencentSearch {

    private final Handler mainHandler;

    public TencentSearch(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
        Location location = param.getLocation();
        final Geo2AddressResultObject object = new Geo2AddressResultObject();
        object.result = new Geo2AddressResultObject.ReverseAddressResult();
        object.result.address = String.format(Locale.US, "%.5f, %.5f", location.lat, location.lng);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(200, new Header[0], object);
            }
        });
    }
}
