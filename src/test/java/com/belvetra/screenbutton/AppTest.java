/*
 * Runs every test in Robolectric with the app from its manifest. The first setup saves the
 * non-final static fields of the STATEFUL classes, and each teardown writes them back, because the
 * sandbox keeps statics from one test to the next. Started services are not run on their own:
 * deliverServices drains the queue of started intents and calls onStartCommand on one instance per
 * class, idling the main looper after each. The other helpers feed car updates, fake the package
 * and activity managers, and find windows and drawables.
 */
package com.belvetra.screenbutton;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.belvetra.car.CarStatus;
import com.belvetra.view.AllApps;
import com.belvetra.view.FloatingBox;
import com.belvetra.view.JFloatLayout;
import com.belvetra.view.JFloatView;
import com.belvetra.view.JFloatView1;
import com.syu.remote.RemoteTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the tests: the app is started from its manifest by Robolectric; started service intents
 * are delivered to their services as the system would, and the app's static state, which outlives
 * one test in the shared sandbox, is put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A class left out keeps whatever the last test wrote into its statics.
     */
    private static final Class<?>[] STATEFUL = {TheApplication.class, CarStatus.class, JFloatView.class,
            JFloatView1.class, JFloatLayout.class, FloatingBox.class, ButtonService.class, Setting.class,
            AllApps.class, LocalBroadcastManager.class};
    /**
     * Static and filled only in the first test's setup, so every later test is reset to those same
     * values.
     */
    private static Map<Field, Object> initial = null;
    /**
     * One instance per service class for this test, so later starts reach the same object, as with
     * a running service.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    protected TheApplication app;

    @Before
    public void startApp() throws Exception {
        if (initial == null) {
            initial = new HashMap<Field, Object>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    // Finals are skipped because set would fail on them.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        // Arrays are cloned so that a test writing into an array's elements does
                        // not change the saved value.
                        initial.put(f, copy(f.get(null)));
                    }
                }
            }
        }
        app = (TheApplication) RuntimeEnvironment.getApplication();
        // Runs what the app's start posted to the main looper, so each test begins after that work
        // is done.
        idle();
    }

    @After
    public void restoreStatics() throws Exception {
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            // Copied again, so the saved int array is never the one the next test gets to change;
            // other objects go back by reference, and changes made inside them stay.
            e.getKey().set(null, copy(e.getValue()));
        }
    }

    private static Object copy(Object value) {
        return value instanceof int[] ? ((int[]) value).clone() : value;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The MCU/CAN link the app registered with. */
    protected RemoteTools mcu() {
        return CarStatus.getInstance(app).getMcu();
    }

    /** The car sends one update on a module. */
    protected void car(int module, int code, int... ints) {
        // The two trailing arguments are passed as null.
        mcu().update(module, code, ints, null, null);
    }

    protected int[] lastSent() {
        List<int[]> sent = mcu().getSent();
        // null when nothing was sent yet, otherwise the newest array.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Installs launcher activities of other apps and reloads the app list. */
    protected void installLauncherApps(String... pkgs) {
        for (String pkg : pkgs) {
            // Each package gets an activity named pkg.Main with a MAIN and LAUNCHER filter, so
            // launcher queries return it.
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    /** The app in front, as the activity manager reports it. */
    protected void topTask(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole task list with this single task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Delivers each service intent the app has started since, as the system would. */
    protected void deliverServices() throws Exception {
        Intent intent;
        // Loops until no started intent is left, so services started during delivery are delivered
        // in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            // An intent that the manifest resolves to no service is dropped.
            if (info == null) {
                continue;
            }
            Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Service service = services.get(cls);
            // Created on first start only; each later intent calls onStartCommand on the same
            // instance, always with flags 0 and start id 1.
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(cls, service);
            }
            service.onStartCommand(intent, 0, 1);
            // Lets work posted by onStartCommand finish before the next intent.
            idle();
        }
    }

    /** Starts ButtonService with an action, as another app or the system does. */
    protected void command(String action) throws Exception {
        // An action intent limited to this package, so resolveService finds the service by its
        // manifest filter.
        app.startService(new Intent(action).setPackage(app.getPackageName()));
        deliverServices();
    }

    /** The root views of the windows on screen. */
    protected static List<View> windows() {
        List<View> views = new ArrayList<View>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        // WindowManagerGlobal lists the root views added through window managers and not yet
        // removed.
        for (String name : wm.getViewRootNames()) {
            views.add(wm.getRootView(name));
        }
        return views;
    }

    protected static boolean shown(View view) {
        // null counts as not shown, so a lookup that found nothing can be asserted directly.
        return view != null && windows().contains(view);
    }

    /** The drawable resource a view's background was made from. */
    protected static int bg(View view) {
        // Fails if the view has no background.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A touch at screen point (rawX, rawY) on a window's root view placed at (left, top). */
    protected static void touch(View view, int action, int left, int top, float rawX, float rawY,
            long downTime, long eventTime) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, rawX, rawY, 0);
        // Only the local point moves and the raw point stays, as for a window placed at (left,
        // top).
        event.offsetLocation(-left, -top);
        view.dispatchTouchEvent(event);
        // Returned to the pool once dispatched, so the view must not keep the event.
        event.recycle();
    }

    /** A short tap at the middle of a view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the middle, 100 ms apart, for a root view at (0, 0).
        touch(view, MotionEvent.ACTION_DOWN, 0, 0, view.getWidth() / 2f, view.getHeight() / 2f, now, now);
        touch(view, MotionEvent.ACTION_UP, 0, 0, view.getWidth() / 2f, view.getHeight() / 2f, now, now + 100);
    }
}
