/*
 * Repeats a callback on the main thread with a Handler. start posts the first tick after one
 * period, and each tick reposts itself unless stop was called. setting must come before start,
 * since the tick uses its callback.
 */
package com.valterel.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls a callback on the UI thread every period until stopped.
 */
public class TimeManager {

    public interface TimeCallBack {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int period;
    private TimeCallBack callBack;
    private boolean shutdown;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callBack.onTick();
            if (!shutdown) {
                handler.postDelayed(this, period);
            }
        }
    };

    public TimeManager setting(int period, TimeCallBack callBack) {
        this.period = period;
        this.callBack = callBack;
        return this;
    }

    public void start() {
        handler.postDelayed(tick, period);
    }

    public void stop() {
        // shutdown is never cleared, so after stop a later start runs the callback once and does
        // not repeat.
        shutdown = true;
        handler.removeCallbacks(tick);
    }

    public boolean isShutdown() {
        return shutdown;
    }
}
