/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (only the newer opensdk, in another package, is served): a
 * shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
