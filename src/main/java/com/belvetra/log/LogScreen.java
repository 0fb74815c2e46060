/*
 * A single static context, null until set, that LogPreview reads each time before it shows a line.
 */
package com.belvetra.log;

import android.content.Context;

/**
 * The context that on-screen log lines are shown with; TheApplication sets it at start.
 */
public class LogScreen {
    public static Context mContext = null;
}
