/*
 * Debug logging that switches on only when a fixed directory exists at class load. Each showString
 * message is tagged with the caller's file name and line, then sent to logcat, appended to a text
 * file on external storage and passed to LogPreview.
 */
package com.belvetra.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogCatUtils {

    private static boolean IS_DEBUG = true;
    private static boolean IS_log = false;
    private static boolean IS_WRITE = false;

    static {
        // Logging is enabled only when this directory exists
        File blockerLogDir = new File("/sdcard/screenbutton");
        if (blockerLogDir.exists()) {
            IS_log = true;
            IS_WRITE = true;
        }
    }

    public static void showString(String msg) {
        if (IS_log) {
            // Frame 0 is showString itself, so frame 1 is the caller whose file and line appear in
            // the message.
            StackTraceElement ste = new Exception().getStackTrace()[1];
            Log.d("screen", "" + ste.getFileName() + "| line: " + ste.getLineNumber() + "--->" + msg);
            writeSdFile("" + ste.getFileName() + "| line: " + ste.getLineNumber() + "--->" + msg);
            LogPreview.show("" + ste.getFileName() + "| line: " + ste.getLineNumber() + "--->" + msg);
        }
    }

    private static void writeSdFile(String write_str) {
        FileWriter fw = null;
        try {
            // The second argument opens the file in append mode, so each message adds a
            // CRLF-terminated line to the end.
            fw = new FileWriter("/sdcard" + File.separator + "系统设置log记录.txt", true);
            fw.write(write_str);
            fw.write("\r\n");
            fw.close();
            // Nulling after a successful close stops the finally block from closing the writer a
            // second time.
            fw = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
