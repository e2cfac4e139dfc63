package com.valterel.utils;

import android.content.Context;
import android.widget.EditText;

public class ViewUtils {

    private static long lastClickTime;

    /**
     * True when the previous accepted click was less than intervalMs ago; otherwise the click is
     * accepted and its time remembered.
     */
    public static boolean isFastDoubleClick(long intervalMs) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < intervalMs) {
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
