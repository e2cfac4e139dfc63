/*
 * Stand-in for the old WeChat SDK's SendMessageToWX (only the newer opensdk, in another package, is served):
 * sharing a message through WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;
    }

    public static class Resp extends BaseResp {
    }
}
