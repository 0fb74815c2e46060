/*
 * Registers broadcast receivers with an explicit exported or not-exported flag on API 34 and
 * later, where apps must state that choice. The three-argument registerReceiver is looked up and
 * called by reflection. On older releases, or if the reflective call fails for any reason, it
 * falls back to the two-argument registerReceiver.
 */
package com.belvetra.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Helper for registering receivers with Android 14+ export flags.
 */
public final class BroadcastRegister {
    private static final String TAG = "BroadcastRegister";
    /**
     * These match the values of the platform's Context.RECEIVER_EXPORTED and
     * Context.RECEIVER_NOT_EXPORTED flags.
     */
    private static final int RECEIVER_EXPORTED = 2;
    private static final int RECEIVER_NOT_EXPORTED = 4;

    private BroadcastRegister() {
    }

    public static void registerExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerWithFlag(context, receiver, filter, RECEIVER_EXPORTED);
    }

    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerWithFlag(context, receiver, filter, RECEIVER_NOT_EXPORTED);
    }

    private static void registerWithFlag(Context context, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                Method method = Context.class.getMethod(
                        "registerReceiver",
                        BroadcastReceiver.class,
                        IntentFilter.class,
                        int.class
                );
                method.invoke(context, receiver, filter, flag);
                return;
            } catch (Throwable t) {
                Log.w(TAG, "registerReceiver with flag failed, fallback to plain register", t);
            }
        }
        context.registerReceiver(receiver, filter);
    }
}
