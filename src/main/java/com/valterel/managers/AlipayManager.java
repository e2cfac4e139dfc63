/*
 * Runs a payment through the Alipay SDK's PayTask on a new thread and hands the result to a
 * PayListener on the UI thread. The paid code calls onPaySuccess; the cancelled code and any other
 * result call onPayError with a message. One shared instance holds the listener, which must be set
 * before pay.
 */
package com.valterel.managers;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

/**
 * Pays through the Alipay app and reports the result on the UI thread.
 */
public class AlipayManager {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String RESULT_PAID = "9000";
    private static final String RESULT_CANCELLED = "6001";

    public interface PayListener {
        void onPaySuccess();

        void onPayError(String errorMessage);
    }

    private static AlipayManager ourInstance = new AlipayManager();

    private PayListener payListener;

    public static AlipayManager getInstance() {
        return ourInstance;
    }

    private AlipayManager() {
    }

    /**
     * True when the package checked for is installed; getPackageInfo throws NameNotFoundException
     * otherwise.
     */
    public boolean hasAlipay(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void pay(final Activity activity, double amount, String subject, String body) {
        // The trade number is the current time in milliseconds. The amount always has two decimals
        // and a dot, so 12.5 becomes 12.50 whatever the device locale.
        final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\"";
        // Captured now, so a later setPayListener does not redirect this payment's result.
        final PayListener listener = payListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns only when the payment has ended, which is why it runs off the UI thread.
                final String result = new PayTask(activity).pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (RESULT_PAID.equals(result)) {
                            listener.onPaySuccess();
                        } else if (RESULT_CANCELLED.equals(result)) {
                            listener.onPayError("Payment cancelled");
                        } else {
                            listener.onPayError("Payment failed (" + result + ")");
                        }
                    }
                });
            }
        }).start();
    }
}
