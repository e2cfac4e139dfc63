/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (only the newer opensdk, in another package, is served). The
 * WeChat app is a sign-in and share service, so its answers are made here: sendReq answers at once, as the app
 * would, by starting the calling app's wxapi.WXEntryActivity with an ERR_OK response in the intent's extras (a
 * sign-in gets a fresh random code); handleIntent rebuilds that response for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String OPEN_ID = "o" + UUID.randomUUID().toString().replace("-", "");

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void registerApp(String appId) {
                // The stand-in WeChat answers any app; there is nothing to register with.
            }

            @Override
            public void sendReq(BaseReq req) {
                Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""))
                            .putExtra("wx_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
            }

            @Override
            public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                if (intent.hasExtra("wx_code")) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_COMM);
                resp.openId = OPEN_ID;
                handler.onResp(resp);
            }
        };
    }
}
