/*
 * Stand-in for the old WeChat SDK's IWXAPIEventHandler (only the newer opensdk, in another package, is served):
 * receives what the WeChat app sends back.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
