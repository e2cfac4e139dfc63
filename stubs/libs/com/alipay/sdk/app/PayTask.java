/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, so not rebuilt): the payment is never made, so every
 * order answers "6001", cancelled by the user (unpaid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "6001";
    }
}
