package com.valterel.application;

import android.app.Application;
import android.content.Context;

import com.valterel.utils.FitiDataUtils;

/**
 * The app's Application: holds the application context and the booking statuses the server sends.
 */
public class FitiApplication extends Application {

    public enum STATUS {
        unconfirmed, confirmed, rejected, cancelled, skipped, withdrawn, expired, completed, inprogress, pending, paid
    }

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FitiDataUtils.initSharedPreferences(context);
    }
}
