/*
 * Each helper is called directly, and the tests check effects that can be observed: returned
 * objects, thread identity and priority, pixel colours, log entries, registration flags, and the
 * exception handed to the next handler. Reflection's failure paths return null instead of
 * throwing, and several assertions rely on that. ThreadMap keeps its HandlerThreads in a static
 * map keyed by name, so each test uses its own names to avoid reusing a thread from another test.
 */
package com.belvetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.belvetra.log.ThreadMap;
import com.belvetra.lsec.Reflection;
import com.belvetra.screenbutton.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Reflection, ThreadMap, VolBitmap, LogCatUtils, BroadcastRegister, CrashHandler. */
public class HelpersTest extends AppTest {

    @Test
    public void reflectionCallsMethodsAndReachesSystemProperties() {
        // invoke finds parseInt from the class name, the method name and the argument, and returns
        // 42. newInstance picks the StringBuilder constructor that fits the argument "car".
        assertEquals(Integer.valueOf(42), Reflection.<Integer>invoke("java.lang.Integer", "parseInt", "42"));
        StringBuilder built = Reflection.newInstance("java.lang.StringBuilder", "car");
        assertEquals("car", built.toString());
        // The int 7 is written and reads back as the string "7". A key that was never set reads
        // back as "".
        Reflection.writeSystemProperties("persist.fyt.test", 7);
        assertEquals("7", Reflection.readSystemProperties("persist.fyt.test"));
        assertEquals("", Reflection.readSystemProperties("persist.fyt.unset"));
    }

    @Test
    public void reflectionLookupOrderAndNullResults() {
        // "notify" is found through ArrayList although Object declares it, so the lookup reaches
        // superclasses.
        assertEquals(Object.class, Reflection.getMethod(ArrayList.class, "notify").getDeclaringClass());
        assertNotNull(Reflection.getMethod(ArrayList.class, "grow", int.class));
        // grow returns void, so callMethod yields null.
        assertNull(Reflection.callMethod(new ArrayList<Object>(), Reflection.getMethod(ArrayList.class, "grow", int.class), 4));
        // Without explicit parameter types, toHexString is not found for the argument 255 and the
        // result is null. invokeObj, given int.class, returns "ff".
        assertNull(Reflection.invoke("java.lang.Integer", "toHexString", 255));
        assertEquals("ff", Reflection.invokeObj("java.lang.Integer", null, "toHexString", new Class<?>[] {int.class}, 255));
        // A missing class and a constructor with no matching parameter both give null rather than
        // an exception.
        assertNull(Reflection.getMethod("com.example.Missing", "run"));
        assertNull(Reflection.findConstructor("java.lang.StringBuilder", Thread.class));
        assertNull(Reflection.findConstructor("com.example.Missing"));
        assertNull(Reflection.newInstance("java.lang.StringBuilder", Thread.currentThread()));
        assertNotNull(Reflection.newInstance(ArrayList.class));
    }

    @Test
    public void threadMapRunsWorkOnOneThreadPerName() throws Exception {
        final AtomicReference<Thread> ran = new AtomicReference<Thread>();
        final CountDownLatch first = new CountDownLatch(1);
        // The first call creates a HandlerThread named map-now with priority 7.
        ThreadMap.startThread("map-now", new Runnable() {
            @Override
            public void run() {
                ran.set(Thread.currentThread());
                first.countDown();
            }
        }, false, 7);
        assertTrue(first.await(5, TimeUnit.SECONDS));
        assertEquals("map-now", ran.get().getName());
        assertEquals(7, ran.get().getPriority());
        final AtomicReference<Thread> again = new AtomicReference<Thread>();
        final CountDownLatch second = new CountDownLatch(1);
        // A second call with the same name reuses that thread, and the priority stays 7. Priority
        // is applied only when the thread is created.
        ThreadMap.startThread("map-now", new Runnable() {
            @Override
            public void run() {
                again.set(Thread.currentThread());
                second.countDown();
            }
        }, false, 2);
        assertTrue(second.await(5, TimeUnit.SECONDS));
        assertSame(ran.get(), again.get());
        assertEquals(7, again.get().getPriority());
    }

    @Test
    public void threadMapTakesProcessPrioritiesOutsideJavasRange() throws Exception {
        final CountDownLatch ran = new CountDownLatch(2);
        Runnable work = new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        };
        // THREAD_PRIORITY_DEFAULT (0) and THREAD_PRIORITY_DISPLAY (-4) lie outside Java's range of
        // 1 to 10, and the work must still run. The five-argument form with a delay of 0 runs it
        // at once.
        ThreadMap.startThread("map-default", work, false, Process.THREAD_PRIORITY_DEFAULT);
        ThreadMap.startThread("map-display", work, false, Process.THREAD_PRIORITY_DISPLAY, 0);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void threadMapDelaysAndDropsWork() {
        final List<String> done = new ArrayList<String>();
        Runnable kept = new Runnable() {
            @Override
            public void run() {
                done.add("kept");
            }
        };
        Runnable dropped = new Runnable() {
            @Override
            public void run() {
                done.add("dropped");
            }
        };
        // Both runnables are posted on the same thread with a 1000 ms delay, and the second is
        // removed before it can run.
        ThreadMap.startThread("map-later", kept, false, 3, 1000);
        ThreadMap.startThread("map-later", dropped, false, 3, 1000);
        ThreadMap.removeThreadRunnable("map-later", dropped);
        HandlerThread thread = ThreadMap.mHashMapThread.get("map-later");
        assertEquals(3, thread.getPriority());
        // idleFor advances that thread's looper clock. After 999 ms nothing has run; one more
        // millisecond runs only the kept runnable.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(done.isEmpty());
        shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("kept"), done);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeBarIsDrawnOverTheBackground() {
        // Volume 18 gives a 240-pixel-wide bitmap that is blue at x 20 and 96 and background at x
        // 110, so the filled part ends between those two points. Volume 0 has no blue at x 20.
        Bitmap bar = VolBitmap.getVolBitmap(18);
        assertEquals(240, bar.getWidth());
        assertEquals(Color.parseColor("#0088ee"), bar.getPixel(20, 20));
        assertEquals(Color.parseColor("#0088ee"), bar.getPixel(96, 20));
        assertEquals(Color.parseColor("#ECEFF1"), bar.getPixel(110, 20));
        Bitmap none = VolBitmap.getVolBitmap(0);
        assertEquals(Color.parseColor("#ECEFF1"), none.getPixel(20, 20));
        boolean number = false;
        // The background's red channel is well above 100. Any pixel in this box darker than that
        // shows the number was drawn over it.
        for (int x = 195; x < 225; x++) {
            for (int y = 8; y < 27; y++) {
                number |= Color.red(none.getPixel(x, y)) < 100;
            }
        }
        assertTrue(number);
    }

    @Test
    public void logLinesGoToLogcatFileAndScreenOnlyWhenTheFolderExists() {
        // Whether this folder exists decides all three outputs: the logcat line under tag
        // "screen", growth of the log file, and the toast. The test asserts the same answer for
        // each, so it passes either way.
        boolean on = new File("/sdcard/screenbutton").exists();
        File file = new File("/sdcard/系统设置log记录.txt");
        long before = file.length();
        LogCatUtils.showString("log line from the test");
        idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("screen")) {
            logged |= item.msg.endsWith("--->log line from the test");
        }
        assertEquals(on, logged);
        assertEquals(on, file.length() > before);
        String toast = ShadowToast.getTextOfLatestToast();
        assertEquals(on, toast != null && toast.endsWith("--->log line from the test"));
    }

    @Test
    public void receiversAreRegisteredWithTheirExportFlag() {
        final List<String> got = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        // Both receivers get the app's own broadcasts. The only difference is the flag recorded
        // with each registration, which the loop below checks.
        BroadcastRegister.registerExported(app, receiver, new IntentFilter("test.exported"));
        BroadcastRegister.registerNotExported(app, receiver, new IntentFilter("test.private"));
        app.sendBroadcast(new Intent("test.exported"));
        app.sendBroadcast(new Intent("test.private"));
        idle();
        assertEquals(Arrays.asList("test.exported", "test.private"), got);
        int checked = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("test.exported")) {
                assertEquals(Context.RECEIVER_EXPORTED, w.flags);
                checked++;
            } else if (w.intentFilter.hasAction("test.private")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags);
                checked++;
            }
        }
        // A count of 2 shows that both registrations were found, not just one of them.
        assertEquals(2, checked);
    }

    @Test
    public void crashesAreLoggedThenHandedOn() throws Exception {
        // The app installs CrashHandler as the default handler. Its next handler is swapped for a
        // recorder and restored in finally, so later tests keep the normal chain.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Object previous = ReflectionHelpers.getField(handler, "mDefaultHandler");
        ReflectionHelpers.setField(handler, "mDefaultHandler", new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            }, "crashing");
            thread.start();
            // join returns only after the dying thread has finished handling its uncaught
            // exception, so the recorder and the log are filled by the time the asserts run.
            thread.join();
        } finally {
            ReflectionHelpers.setField(handler, "mDefaultHandler", previous);
        }
        assertEquals("boom", handedOn.get(0).getMessage());
        // The crash is logged at ERROR under tag CrashHandler, with the thread's name in the
        // message and the same throwable that was then handed on.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("CrashHandler").get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.contains("crashing"));
        assertSame(handedOn.get(0), item.throwable);
    }
}
