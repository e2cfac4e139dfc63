/*
 * Stand-in for the old WeChat SDK's BaseReq (only the newer opensdk, in another package, is served): a request to
 * the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
