/*
 * Passes each intent WeChat sends back to the WeChat API object held by WXManager, together with
 * its registered handler, then finishes; first creation and relaunch both go through handleIntent.
 */
package com.valterel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valterel.managers.WXManager;

/**
 * The activity WeChat answers: hands the response to the handler registered in WXManager.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in handleIntent would still return the first intent the activity
        // got.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        WXManager.getInstance().getIwxapi().handleIntent(getIntent(), WXManager.getInstance().getHandler());
        finish();
    }
}
