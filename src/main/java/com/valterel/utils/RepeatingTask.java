/*
 * Repeats a task on the main thread through a Handler. Each run schedules the next one periodMs
 * later.
 */
package com.valterel.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every periodMs until stopUpdates.
 */
public class RepeatingTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final int periodMs;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            task.run();
            // Rescheduled only after task.run returns, so if the task throws, the loop stops.
            handler.postDelayed(this, periodMs);
        }
    };

    public RepeatingTask(Runnable task, int periodMs) {
        this.task = task;
        this.periodMs = periodMs;
    }

    public void startUpdates() {
        // Any pending run is removed first, so calling start twice never leaves two chains
        // running.
        handler.removeCallbacks(repeater);
        // The first run happens at once, on the thread that called startUpdates. Later runs happen
        // on the main thread.
        repeater.run();
    }

    public void stopUpdates() {
        handler.removeCallbacks(repeater);
    }
}
