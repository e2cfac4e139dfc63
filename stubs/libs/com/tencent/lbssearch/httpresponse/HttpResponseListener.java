/*
 * Stand-in for Tencent lbssearch's HttpResponseListener (that old SDK is not served in the form the code calls):
 * receives a search's answer.
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {
    void onSuccess(int statusCode, Header[] headers, BaseObject object);

    void onFailure(int statusCode, Header[] headers, String message, Throwable throwable);
}
