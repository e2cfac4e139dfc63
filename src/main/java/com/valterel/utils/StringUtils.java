package com.valterel.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.List;
import java.util.UUID;

public class StringUtils {

    /**
     * null counts as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the EditText of that id holds only blanks or nothing.
     */
    public static boolean isEditTextEmpty(Activity activity, int viewId) {
        return ((EditText) activity.findViewById(viewId)).getText().toString().trim().isEmpty();
    }

    /**
     * An id built from the device's build properties, so it stays the same for one device across
     * installs.
     */
    public static String getUniquePseudoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
                + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }

    public static String listStringToText(List<String> list) {
        return TextUtils.join(", ", list);
    }
}
