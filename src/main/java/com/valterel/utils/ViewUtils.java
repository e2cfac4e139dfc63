package com.valterel.utils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.EditText;

public class ViewUtils {

    private static long lastClickTime;

    /**
     * True when the previous accepted click was less than intervalMs ago; otherwise the click is
     * accepted and its time remembered. A check at the very moment of the accepted click (a handler
     * checking again inside its caller's check) is the same click and passes.
     */
    public static boolean isFastDoubleClick(long intervalMs) {
        long time = SystemClock.uptimeMillis();
        long elapsed = time - lastClickTime;
        if (0 < elapsed && elapsed < intervalMs) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resId);
    }
}
