package com.belvetra.log;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

/**
 * One HandlerThread and one Handler per name, created on first use and never stopped or removed.
 * Both maps always hold the same keys.
 */
public class ThreadMap {
    public static HashMap<String, HandlerThread> mHashMapThread = new HashMap<String, HandlerThread>();
    public static HashMap<String, Handler> mHashMapHandler = new HashMap<String, Handler>();

    public static void startThread(String strThread, Runnable runnable,
            boolean bRemoveOther, int threadPriority) {
        if (runnable == null) {
            return;
        }
        // An existing thread is reused as is, so threadPriority takes effect only on the call that
        // creates the thread.
        HandlerThread handlerThread = mHashMapThread.get(strThread);
        if (handlerThread == null) {
            // Negative values go to the HandlerThread constructor. Any other value is applied
            // after start with Thread.setPriority, which accepts only 1 to 10.
            if (threadPriority < 0) {
                handlerThread = new HandlerThread(strThread, threadPriority);
            } else {
                handlerThread = new HandlerThread(strThread);
            }
            handlerThread.start();
            if (threadPriority >= 0) {
                handlerThread.setPriority(threadPriority);
            }
            mHashMapThread.put(strThread, handlerThread);
            // getLooper blocks until the started thread has prepared its looper, so start must
            // come first.
            mHashMapHandler.put(strThread, new Handler(handlerThread.getLooper()));
        }
        Handler handler = mHashMapHandler.get(strThread);
        if (handler != null) {
            // This drops only pending posts of this same Runnable instance. Other work queued on
            // the thread stays.
            if (bRemoveOther) {
                handler.removeCallbacks(runnable);
            }
            handler.post(runnable);
        }
    }

    public static void startThread(String strThread, Runnable runnable, boolean bRemoveOther,
            int threadPriority, long delayMillis) {
        if (runnable == null) {
            return;
        }

        HandlerThread handlerThread = mHashMapThread.get(strThread);
        if (handlerThread == null) {
            // Here only -20 goes to the constructor. Every other value goes to Thread.setPriority.
            if (threadPriority == -20) {
                handlerThread = new HandlerThread(strThread, threadPriority);
            } else {
                handlerThread = new HandlerThread(strThread);
            }
            handlerThread.start();
            if (threadPriority != -20) {
                handlerThread.setPriority(threadPriority);
            }
            mHashMapThread.put(strThread, handlerThread);
            mHashMapHandler.put(strThread, new Handler(handlerThread.getLooper()));
        }
        Handler handler = mHashMapHandler.get(strThread);
        if (handler != null) {
            if (bRemoveOther) {
                handler.removeCallbacks(runnable);
            }
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static void removeThreadRunnable(String strThread, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Handler handler = mHashMapHandler.get(strThread);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
