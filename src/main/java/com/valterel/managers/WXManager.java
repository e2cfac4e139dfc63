/*
 * Shares app content to WeChat as a web-page message. initIWXAPI creates the API object and
 * registers the app id, keeping it in a static field that sendWebPageMessage later uses, so it
 * must run before any share is confirmed. shareText loads text templates from stored app data,
 * fills the placeholders for the chosen ShareType, falls back to a bundled logo when no bitmap is
 * given, and shows a confirmation dialog. Its Enter button sends the message with a fixed download
 * link. The singleton also serves as the SDK's event handler.
 */
package com.valterel.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.models.ZhTwEntity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXManager implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Cash amount used by the latest trainer share; initIWXAPI resets it to 0 and shareText
     * overwrites it.
     */
    private static int redEnvelope;
    /**
     * 微信 API
     */
    private static IWXAPI iwxapi;

    /**
     * Each constant carries a string resource id; share_trainer points at share_red_envelope, not
     * at a resource of its own name.
     */
    public enum ShareType {
        share_event(R.string.share_event), share_booking(R.string.share_booking),
        share_sport(R.string.share_sport), share_track(R.string.share_track),
        share_valterel(R.string.share_valterel), share_trainer(R.string.share_red_envelope),
        share_red_envelope2(R.string.share_red_envelope2);

        int stringId = 0;

        ShareType(int _stringId) {
            stringId = _stringId;
        }

        public int getStringId() {
            return stringId;
        }
    }

    /**
     * 回呼 Handler
     */
    private static IWXAPIEventHandler handler;

    private static WXManager ourInstance = new WXManager();

    public static WXManager getInstance() {
        return ourInstance;
    }

    private WXManager() {
    }


    /**
     * The API object is static and replaced on every call, so the Activity from the most recent
     * call backs all later shares.
     */
    public void initIWXAPI(Activity activity) {
        iwxapi = WXAPIFactory.createWXAPI(activity, APP_ID);
        // 註冊到 WeChat
        iwxapi.registerApp(APP_ID);

        redEnvelope = 0;
    }

    /**
     * 註冊 Handler
     */
    public void setHandler(IWXAPIEventHandler _handler) {
        handler = _handler;
    }

    public IWXAPIEventHandler getHandler() {
        return handler;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        DebugLog.createLog();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
        }
    }

    /**
     * 分享內文
     */
    public void createShareDialog(final String dialogTitle, final String text, final Bitmap bmp, final Activity activity) {
        // The builder is non-cancelable and gets only an Enter button, so Back and outside taps do
        // not close the shown dialog; confirming is the only way out, and confirming always sends
        // the share.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        builder.setTitle(dialogTitle);
        builder.setPositiveButton(activity.getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click runs on the UI thread, so the bitmap compression in sendWebPageMessage
                // happens there too.
                sendWebPageMessage(bmp, text, getDetailUrl());
                dialog.dismiss();
            }
        });

        // The dialog shown is this second one, built after the title and button were set on the
        // builder.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills the template for type by plain text replacement; for share_event, subject "Run" and
     * code "AB12" replace {eventName} and {inviteCode}. Only share_event, share_track,
     * share_valterel and share_trainer pick a template, and any other type leaves text empty.
     * subject and codeOrAmount must be non-null, since equals and replace throw on null.
     */
    public void shareText(String subject, String codeOrAmount, ShareType type, Bitmap bmp, Activity activity) {
        String json = FitiDataUtils.getAppData();
        ZhTwEntity texts = APIManager.getInstance().getPlainGson().fromJson(json, new TypeToken<ZhTwEntity>() {
        }.getType());
        String text = "";

        switch (type) {
            case share_event: {
                text = texts.getShareEvent();
                text = text.replace("{eventName}", subject);
                text = text.replace("{inviteCode}", codeOrAmount);
                break;
            }
            case share_track:
                text = texts.getShareTrack();
                text = text.replace("{trackText}", subject);
                text = text.replace("{inviteCode}", codeOrAmount);
                break;
            case share_valterel:
                text = texts.getShareValterel();
                text = text.replace("{shareText}", subject);
                text = text.replace("{inviteCode}", codeOrAmount);
                break;
            case share_trainer:
                text = texts.getShareTrainer();
                text = text.replace("{trainerName}", subject);

                // "0" means no amount was given, so one comes from Utils.createRedEnvelopeCash(5,
                // 15). Any other value is parsed, e.g. "12" becomes 12, and a non-numeric value
                // throws NumberFormatException.
                if (codeOrAmount.equals("0")) {
                    redEnvelope = Utils.createRedEnvelopeCash(5, 15);
                } else {
                    redEnvelope = Integer.valueOf(codeOrAmount);
                }

                text = text.replace("{cashAmount}", String.valueOf(redEnvelope));
                break;
        }

        if (bmp == null) {
            // Without a caller bitmap, the bundled share logo becomes the thumbnail, so
            // sendWebPageMessage always gets one.
            bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_logo);
        }

        createShareDialog(texts.getShareDialog(), text, bmp, activity);
    }

    /**
     * 取得下載網址
     */
    private String getDetailUrl() {
        // Returns the same fixed download-page address on every call; nothing in it depends on the
        // content being shared.
        StringBuilder builder = new StringBuilder();
        builder.append("http://a.app.qq.com/o/simple.jsp?pkgname=com.valterel");
        return builder.toString();
    }

    /**
     * 傳送網頁訊息
     */
    private void sendWebPageMessage(Bitmap bmp, String text, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = text;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the whole bitmap, at its own size,
        // becomes the thumbnail bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        msg.thumbData = output.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so that a response can be matched back
        // to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // iwxapi stays null until initIWXAPI has run, so sending before that throws
        // NullPointerException.
        iwxapi.sendReq(req);
    }
}
