/*
 * Keeps one named background HandlerThread per name and posts Runnables onto it. The two static
 * maps use the same names as keys. The first call for a name creates and starts the thread, stores
 * it, and stores a Handler bound to its Looper. Every later call with that name reuses the stored
 * Handler. Nothing in this class removes entries, so a name keeps its thread, and
 * removeThreadRunnable only cancels posts that are still pending.
 */
package com.belvetra.log;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

public class ThreadMap {
    /**
     * Name to started thread; an entry here marks a name whose thread and Handler already exist.
     */
    public static HashMap<String, HandlerThread> mHashMapThread = new HashMap<String, HandlerThread>();
    /**
     * Name to a Handler on that thread's Looper; every post and removal in this class goes through
     * this map.
     */
    public static HashMap<String, Handler> mHashMapHandler = new HashMap<String, Handler>();

    /**
     * Posts runnable at once to the thread for strThread, creating the thread first if needed, and
     * returns early on a null runnable before any thread is made. With bRemoveOther true, pending
     * posts of this same Runnable instance are cancelled first, so only one copy stays queued.
     * threadPriority only takes effect when the thread is created; a later call with another value
     * changes nothing.
     */
    public static void startThread(String strThread, Runnable runnable,
            boolean bRemoveOther, int threadPriority) {
        if (runnable == null) {
            return;
        }
        HandlerThread handlerThread = mHashMapThread.get(strThread);
        if (handlerThread == null) {
            // Thread.setPriority accepts only 1 to 10, so those values are applied after start.
            // Any other value is a process priority and goes to the HandlerThread constructor.
            if (threadPriority < Thread.MIN_PRIORITY || threadPriority > Thread.MAX_PRIORITY) {
                handlerThread = new HandlerThread(strThread, threadPriority);
            } else {
                handlerThread = new HandlerThread(strThread);
            }
            // start must come before getLooper, which waits until the new thread has prepared its
            // Looper.
            handlerThread.start();
            if (threadPriority >= Thread.MIN_PRIORITY && threadPriority <= Thread.MAX_PRIORITY) {
                // Example: 5 is inside 1 to 10, so the thread was built with the default priority
                // and gets 5 here.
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
            handler.post(runnable);
        }
    }

    /**
     * Same as the overload above, except the post waits delayMillis. The removal happens at once,
     * so a repeat restarts the wait: posting with 500 ms at time 0 and again at 300 ms leaves one
     * run near 800 ms.
     */
    public static void startThread(String strThread, Runnable runnable, boolean bRemoveOther,
            int threadPriority, long delayMillis) {
        if (runnable == null) {
            return;
        }

        HandlerThread handlerThread = mHashMapThread.get(strThread);
        if (handlerThread == null) {
            // Values outside 1 to 10 go to the constructor, as in the overload above.
            if (threadPriority < Thread.MIN_PRIORITY || threadPriority > Thread.MAX_PRIORITY) {
                handlerThread = new HandlerThread(strThread, threadPriority);
            } else {
                handlerThread = new HandlerThread(strThread);
            }
            handlerThread.start();
            if (threadPriority >= Thread.MIN_PRIORITY && threadPriority <= Thread.MAX_PRIORITY) {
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

    /**
     * Cancels only the pending posts of this Runnable instance and does not stop one that is
     * already running; an unknown name has no Handler, so nothing happens.
     */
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
