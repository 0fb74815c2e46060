/*
 * A view that Back can close only once it knows its window manager. On Back's release it removes
 * itself and consumes the key. Other keys, the press of Back, and Back with no manager set all go
 * to the normal View dispatch.
 */
package com.belvetra.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The full-screen view laid over the display for a black screen; Back takes it away again through
 * the window manager it was added with.
 */
public class BlackView extends View {
    private WindowManager mWindowManager = null;

    public BlackView(Context context) {
        super(context);
    }

    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release is handled, so the press of Back still goes through normal dispatch
        // before the view is taken away.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mWindowManager != null) {
            mWindowManager.removeView(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
