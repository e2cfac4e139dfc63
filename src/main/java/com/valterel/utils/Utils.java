package com.valterel.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.valterel.managers.APIManager;
import com.valterel.models.ErrorEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

/**
 * Small app-wide helpers: language, assets, server error text and the red envelope amount.
 */
public class Utils {

    private static final Random random = new Random();

    public static boolean isLangZH() {
        return Locale.getDefault().getLanguage().equals("zh");
    }

    /**
     * A random whole amount between min and max, both included.
     */
    public static int createRedEnvelopeCash(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The server's message from the error body, or the error itself when no response came back or
     * its body carries no message.
     */
    public static String getErrorText(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            ErrorEntity errorEntity = parseError(new String(error.networkResponse.data));
            if (errorEntity != null) {
                return errorEntity.getMessage();
            }
        }
        return error.toString();
    }

    /**
     * The server's error body as an ErrorEntity, or null when the body is empty or not JSON (such
     * as a gateway's own page).
     */
    public static ErrorEntity parseError(String body) {
        try {
            return APIManager.getInstance().getPlainGson().fromJson(body, ErrorEntity.class);
        } catch (JsonSyntaxException notJson) {
            return null;
        }
    }

    public static String loadJSONFromAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
