/*
 * Posts each line as a short toast on the main looper, so show may be called from any thread;
 * until LogScreen.mContext is set, lines are dropped.
 */
package com.belvetra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvetra.log.LogScreen;

/**
 * Shows a log line on screen, with the context LogScreen holds, from any thread.
 */
public class LogPreview {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        // The context is read once on the calling thread, and the posted toast keeps using that
        // one.
        final Context context = LogScreen.mContext;
        if (context == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
