/*
 * Stand-in for the old WeChat SDK's WXMediaMessage (only the newer opensdk, in another package, is served): a
 * shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
