/*
 * Sends Runnables and toasts to a Handler on the main looper.
 */
package com.zenvomex.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvomex.base.config.GlobalConfig;

/**
 * Runs work and toasts on the main thread, whatever thread calls.
 */
public class MainThreadPostUtils {
    /**
     * Bound to the main looper at class load, whichever thread first touches the class.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        // Queued even from the main thread, so the task runs later, not inside this call.
        handler.post(task);
    }

    public static void toast(final int resId) {
        post(new Runnable() {
            @Override
            public void run() {
                // Needs GlobalConfig.setAppContext to have run before the toast shows.
                Toast.makeText(GlobalConfig.getAppContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalConfig.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
