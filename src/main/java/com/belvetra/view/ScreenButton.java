/*
 * Three public static fields set once, in declaration order, when the class is first loaded: the
 * window manager comes first, since both sizes are read through it. The sizes are plain copies and
 * do not follow the display until they are reassigned.
 */
package com.belvetra.view;

import android.content.Context;
import android.view.WindowManager;

import com.belvetra.screenbutton.TheApplication;

/**
 * The display bounds the floating button is kept in: Voffset is the height and Hoffset the width.
 * Taken from the display on first use, which needs TheApplication.app to be set, and refreshed by
 * TheApplication when the configuration changes.
 */
public class ScreenButton {
    public static WindowManager mWindowManager = (WindowManager) TheApplication.app.getSystemService(Context.WINDOW_SERVICE);
    public static int Voffset = mWindowManager.getDefaultDisplay().getHeight();
    public static int Hoffset = mWindowManager.getDefaultDisplay().getWidth();
}
