/*
 * Each instance injects one key when started. sendKeyDownUpSync waits for the key to be handled
 * and is refused on the main thread, so it runs here, and any failure is only logged.
 */
package com.belvetra.view;

import android.app.Instrumentation;
import android.util.Log;

/**
 * Injects one key, down and up, on its own thread, as the system app may.
 */
public class SendKey extends Thread {
    private static final String TAG = "SendKey";
    private final int mKeyCode;

    public SendKey(int keyCode) {
        mKeyCode = keyCode;
    }

    @Override
    public void run() {
        try {
            new Instrumentation().sendKeyDownUpSync(mKeyCode);
        } catch (Exception e) {
            Log.e(TAG, "key " + mKeyCode + " not injected", e);
        }
    }
}
