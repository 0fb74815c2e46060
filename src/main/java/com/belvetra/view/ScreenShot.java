/*
 * Runs one screenshot cycle per show call. addView attaches the view; attachment tells the
 * listener and schedules the key; the key thread starts and removal is scheduled; removal detaches
 * the view, which tells the listener again. The listener must be set before show to hear
 * onAttached. Both runnables are posted on this view, so they run on the UI thread.
 */
package com.belvetra.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belvetra.screenbutton.R;

/**
 * A small window of its own: once it is attached and the panel has had time to leave, the
 * platform's screenshot key is injected, and the window is removed a second later.
 * ActionLisenter follows the window, so the caller can bring the button back on onDetached.
 */
public class ScreenShot extends FrameLayout {
    /**
     * Each delay counts from the step before, so the key goes out 500 ms after the window appears
     * and the window leaves at about 1500 ms.
     */
    private static final long SHOT_DELAY = 500;
    private static final long REMOVE_DELAY = 1000;
    private WindowManager mWindowManager = null;
    private ActionLisenter mActionLisenter = null;

    public interface ActionLisenter {
        void onAttached();

        void onDetached();
    }

    private Runnable shot = new Runnable() {
        @Override
        public void run() {
            new SendKey(KeyEvent.KEYCODE_SYSRQ).start();
            // Scheduled as soon as the thread starts, not when it ends, so removal does not wait
            // for the key to be injected.
            postDelayed(remove, REMOVE_DELAY);
        }
    };

    private Runnable remove = new Runnable() {
        @Override
        public void run() {
            // Uses the manager that show added the view with; this removal is what fires
            // onDetachedFromWindow and so onDetached.
            mWindowManager.removeView(ScreenShot.this);
        }
    };

    public ScreenShot(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.screenshot_layout, this);
    }

    public void setActionLisenter(ActionLisenter lisenter) {
        mActionLisenter = lisenter;
    }

    public void show() {
        // Not focusable and not touchable, so the small window takes no keys or touches from what
        // lies beneath; WRAP_CONTENT sizes it to the inflated layout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 2026,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(this, lp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mActionLisenter != null) {
            mActionLisenter.onAttached();
        }
        postDelayed(shot, SHOT_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mActionLisenter != null) {
            mActionLisenter.onDetached();
        }
    }
}
