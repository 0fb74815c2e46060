/*
 * Puts a logging step in front of the uncaught-exception handler that was installed before it. The
 * first getInstance call builds the single instance, whose constructor saves the old process-wide
 * handler and installs itself. Every later call returns that same instance, so the chain is set up
 * once.
 */
package com.belvetra.utils;

import android.content.Context;
import android.util.Log;

/**
 * Installed once as the default handler of uncaught exceptions: it logs the crash with its trace,
 * then hands it on to the handler that was installed before, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler mInstance = null;
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    private CrashHandler() {
        // Read before the swap below; read afterwards it would be this object, and
        // uncaughtException would call itself without end.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        // With no earlier handler the crash is only logged, and nothing here ends the process.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
