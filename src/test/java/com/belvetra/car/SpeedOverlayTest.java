/*
 * Checks the two speed overlay services from outside. Each is started through AppTest's service
 * delivery, and its window is found among the screen's root views by the speed text inside it. It
 * is driven by car updates on module 7 code 1049, by local FLOAT_WINDOW_CONTROL broadcasts with a
 * show or hide action, and by UPDATE_FLOAT broadcasts. Position and size are read from the
 * window's LayoutParams.
 */
package com.belvetra.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetra.screenbutton.AppTest;
import com.belvetra.screenbutton.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Speed and gear frames, the speed overlay, the simple speed overlay. */
public class SpeedOverlayTest extends AppTest {

    /** The overlay window on screen, found by its speed text, or null. */
    private View overlay() {
        // Keeps the last match, not the first; the show-once test counts matches itself instead.
        View found = null;
        for (View window : windows()) {
            if (window.findViewById(R.id.textSpeed1) != null) {
                found = window;
            }
        }
        return found;
    }

    private String speed() {
        return ((TextView) overlay().findViewById(R.id.textSpeed1)).getText().toString();
    }

    private int gear() {
        // Compares the resource id the gear image was created from, not its pixels.
        return shadowOf(((ImageView) overlay().findViewById(R.id.imageDW)).getDrawable()).getCreatedFromResId();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) overlay().getLayoutParams();
    }

    private void start(Class<?> service) throws Exception {
        app.startService(new Intent(app, service));
        deliverServices();
    }

    private void control(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("FLOAT_WINDOW_CONTROL").putExtra("action", action));
        // LocalBroadcastManager delivers on the main looper, so idle runs the receiver before the
        // test looks.
        idle();
    }

    private void drag(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // The root is treated as placed at (0, 0), so raw and local coordinates match; the move
        // follows 50 ms after the press.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0, x, y, now, now);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0, toX, toY, now, now + 50);
    }

    @Test
    public void overlayShowsTheCarsSpeedAndGear() throws Exception {
        // With this property the service shows the overlay as it starts; without it, nothing
        // appears until a show broadcast.
        SystemProperties.set("persist.carfloat.show", "1");
        start(FloatSpeedService.class);
        int width = (int) app.getResources().getDimension(R.dimen.float_speed_width);
        assertEquals(width, params().width);
        assertEquals(width, params().height);
        assertEquals(0, params().x);
        assertEquals(100, params().y);
        // Speed updates carry first value 1 and then the speed, here 88. Gear updates carry first
        // value 4, and gear 3 picks float_speed_r while the shown speed stays 88.
        car(7, 1049, 1, 88);
        idle();
        assertEquals("88", speed());
        assertEquals("km/h", ((TextView) overlay().findViewById(R.id.textSpeed2)).getText().toString());
        assertEquals(R.drawable.ic_pilotcar19, gear());
        car(7, 1049, 4, 3);
        idle();
        assertEquals(R.drawable.float_speed_r, gear());
        assertEquals("88", speed());
    }

    @Test
    public void gearCodesPickTheGearImage() throws Exception {
        SystemProperties.set("persist.carfloat.show", "1");
        start(FloatSpeedService.class);
        int[][] gears = {{1, R.drawable.float_speed_d}, {4, R.drawable.float_speed_p}, {2, R.drawable.float_speed_n}};
        for (int[] g : gears) {
            car(7, 1049, 4, g[0]);
            idle();
            assertEquals(g[1], gear());
        }
        // An update with first value 13 also ends with float_speed_n.
        car(7, 1049, 13, 1);
        idle();
        assertEquals(R.drawable.float_speed_n, gear());
    }

    @Test
    public void overlayStaysAwayUntilShownAndShowsOnce() throws Exception {
        start(FloatSpeedService.class);
        assertNull(overlay());
        control("show");
        // Sent twice; the count below proves the second show adds no second window.
        control("show");
        int count = 0;
        for (View window : windows()) {
            count += window.findViewById(R.id.textSpeed1) != null ? 1 : 0;
        }
        assertEquals(1, count);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UPDATE_FLOAT").putExtra("text1", "42"));
        idle();
        assertEquals("42", speed());
        // When the overlay is shown by broadcast with no gear update, the image is float_speed_n.
        assertEquals(R.drawable.float_speed_n, gear());
        control("hide");
        assertNull(overlay());
        // A second hide with nothing up must not fail or bring anything back.
        control("hide");
        assertNull(overlay());
    }

    @Test
    public void overlayThatCouldNotBeAddedAtStartIsAddedWhenShown() throws Exception {
        SystemProperties.set("persist.carfloat.show", "1");
        // Captured before the proxy is installed, since the proxy forwards every call except a
        // denied addView to it.
        final WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        final boolean[] denied = {true};
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (denied[0] && method.getName().equals("addView")) {
                            // The add made at service start fails with BadTokenException, so the
                            // service has to add the window later.
                            throw new WindowManager.BadTokenException("overlay permission not granted");
                        }
                        try {
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper, so callers see the real manager's
                            // own exception.
                            throw e.getCause();
                        }
                    }
                }));
        start(FloatSpeedService.class);
        assertNull(overlay());
        denied[0] = false;
        // addView now works, and the show broadcast has to make the add that failed at start.
        control("show");
        assertTrue(shown(overlay()));
    }

    @Test
    public void dragMovesTheOverlayAndReleaseKeepsItOnScreen() throws Exception {
        SystemProperties.set("persist.carfloat.show", "1");
        start(FloatSpeedService.class);
        View root = overlay();
        // The finger moves 250 right and 250 down, from (50, 150) to (300, 400), taking the window
        // from (0, 100) to (250, 350).
        drag(root, 50, 150, 300, 400);
        assertEquals(250, params().x);
        assertEquals(350, params().y);
        long now = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_MOVE, 0, 0, 2000, 2000, now, now + 100);
        // While the finger is down the move is applied as is, 0 + (2000 - 50) = 1950, even past
        // the screen edge.
        assertEquals(1950, params().x);
        touch(root, MotionEvent.ACTION_UP, 0, 0, 2000, 2000, now, now + 150);
        // Release clamps the window into the 1024 by 600 screen, flush with the right and bottom
        // edges.
        assertEquals(1024 - params().width, params().x);
        assertEquals(600 - params().height, params().y);
    }

    @Test
    public void doubleTapTogglesTheSmallSize() throws Exception {
        SystemProperties.set("persist.carfloat.show", "1");
        start(FloatSpeedService.class);
        int width = params().width;
        // One tap changes nothing. Two quick taps shrink the window to 0.4 of its width, kept
        // square, and two more restore it. Each check waits 400 ms so that delayed effects have
        // run.
        tap(overlay());
        idleFor(400);
        assertEquals(width, params().width);
        tap(overlay());
        tap(overlay());
        idleFor(400);
        assertEquals(Math.round(width * 0.4f), params().width);
        assertEquals(params().width, params().height);
        tap(overlay());
        tap(overlay());
        idleFor(400);
        assertEquals(width, params().width);
    }

    @Test
    public void simpleOverlayIsAlwaysShownAndDrags() throws Exception {
        // FloatSpeedServiceEasy is checked to be exported, and it shows its overlay without the
        // property.
        assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, FloatSpeedServiceEasy.class), 0).exported);
        start(FloatSpeedServiceEasy.class);
        View root = overlay();
        assertTrue(shown(root));
        car(7, 1049, 1, 57);
        idle();
        assertEquals("57", speed());
        // Moving 200 right and 50 down lands at (200, 150), so this overlay also starts at (0,
        // 100).
        drag(root, 10, 110, 210, 160);
        assertEquals(200, params().x);
        assertEquals(150, params().y);
        // The same broadcast hides and shows this overlay, re-adding the very root view it
        // removed.
        control("hide");
        assertFalse(shown(root));
        control("show");
        assertTrue(shown(root));
    }
}
