/*
 * Exercises the main floating JFloatView through synthetic MotionEvents: dragging and clamping to
 * the screen, the slide to the nearest edge on release, the idle background after three seconds,
 * taps that open the panel or the air screen, hiding while reversing, and the air-mode
 * backgrounds. Each test first shows the button with showButton(), then feeds events through
 * touch() and advances scheduled work with idleFor(). Static fields in TheApplication such as
 * x_move, isBackCar and isPilotcar are read or set directly.
 */
package com.belvetra.screenbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.MotionEvent;

import com.belvetra.view.JFloatView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Drag, pull-over, idle colour and tap; reverse gear; air mode backgrounds. */
public class FloatButtonTest extends AppTest {

    /**
     * START shows the button only after a delay, so 500 ms are run before the button is returned.
     */
    private JFloatView showButton() throws Exception {
        command(ButtonService.ACTION_START);
        idleFor(500);
        return TheApplication.mScreenButton;
    }

    /** Drags the button, grabbed 40 px into it, by way of a first move past the touch slop. */
    private void drag(JFloatView button, float toX, float toY) {
        int left = button.getMovex();
        int top = button.getMovey();
        long now = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, left, top, left + 40, top + 40, now, now);
        touch(button, MotionEvent.ACTION_MOVE, left, top, left + 80, top + 80, now, now + 50);
        touch(button, MotionEvent.ACTION_MOVE, left, top, toX, toY, now, now + 100);
    }

    private void release(JFloatView button, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The UP carries a down time 200 ms earlier than its event time, ending the gesture at the
        // button's current position.
        touch(button, MotionEvent.ACTION_UP, button.getMovex(), button.getMovey(), x, y, now - 200, now);
    }

    @Test
    public void dragMovesTheButtonAndReleaseSlidesItToTheNearestEdge() throws Exception {
        JFloatView button = showButton();
        // Grabbed 40 px in, a finger at (640, 240) puts the button's corner at (600, 200); on
        // release the top edge, 200 px away, is nearest, since with a 1024 × 600 screen and an 80
        // px button the right edge is 344 px away and the bottom 320 px, so the button slides to y
        // = 0.
        drag(button, 640, 240);
        assertEquals(600, button.getMovex());
        assertEquals(200, button.getMovey());
        release(button, 640, 240);
        idleFor(400);
        assertEquals(600, button.getMovex());
        assertEquals(0, button.getMovey());
        assertFalse(TheApplication.mLayout.isLoad());
    }

    @Test
    public void dragIsClampedToTheScreenLessXMove() throws Exception {
        JFloatView button = showButton();
        // x_move shrinks the right limit; a drag to negative coordinates is held at (0, 0).
        TheApplication.x_move = 40;
        drag(button, -50, -50);
        assertEquals(0, button.getMovex());
        assertEquals(0, button.getMovey());
        long now = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_MOVE, 0, 0, 1100, 700, now, now + 150);
        // The right limit is 1024 − 80 − 40 = 904 and the bottom limit 600 − 80 = 520.
        assertEquals(1024 - 80 - 40, button.getMovex());
        assertEquals(600 - 80, button.getMovey());
    }

    @Test
    public void backgroundTurnsIdleThreeSecondsAfterTheLastTouch() throws Exception {
        JFloatView button = showButton();
        // After 3000 ms with no touch the background turns to button_u, and a DOWN restores the
        // normal one at once.
        idleFor(3000);
        assertEquals(R.drawable.button_u, bg(button));
        long now = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, button.getMovex(), button.getMovey(), 700, 20, now, now);
        assertEquals(R.drawable.floatview_bk_icon, bg(button));
        release(button, 700, 20);
        // The three-second timer restarts from the release: at 2900 ms the background is still
        // normal and at 3000 ms it is idle.
        idleFor(2900);
        assertEquals(R.drawable.floatview_bk_icon, bg(button));
        idleFor(100);
        assertEquals(R.drawable.button_u, bg(button));
    }

    @Test
    public void tapOpensThePanel() throws Exception {
        JFloatView button = showButton();
        tap(button);
        idle();
        assertTrue(shown(TheApplication.mLayout));
        assertFalse(shown(button));
    }

    @Test
    public void tapInAirModeEntersTheAirScreen() throws Exception {
        JFloatView button = showButton();
        // In air-exit mode a tap broadcasts the enter-air action instead of opening the panel.
        button.setAirExit(true);
        tap(button);
        idle();
        assertFalse(shown(TheApplication.mLayout));
        assertEquals("com.syu.canbus.enter.air", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void reverseGearHidesTheButtonAndShowsItAgain() throws Exception {
        JFloatView button = showButton();
        command(ButtonService.ACTION_CanbusShow);
        // Car messages (0, 12) and (0, 0) leave the button shown, and (0, 12, 1) sets isBackCar
        // and hides it; a START while reversing does not bring it back, and (0, 12, 0) shows it
        // again.
        car(0, 12);
        car(0, 0);
        assertTrue(shown(button));
        car(0, 12, 1);
        idle();
        assertTrue(TheApplication.isBackCar);
        assertFalse(shown(button));
        command(ButtonService.ACTION_START);
        assertFalse(shown(button));
        car(0, 12, 0);
        idle();
        assertTrue(shown(button));
    }

    @Test
    public void reverseGearClosesThePanelAndLeavesAHiddenButtonHidden() throws Exception {
        JFloatView button = showButton();
        tap(button);
        idle();
        // Reversing with the panel open closes the panel within 1000 ms; when reversing ends,
        // isBackCar is cleared, but a button that was already hidden for the panel stays hidden.
        car(0, 12, 1);
        idleFor(1000);
        assertFalse(shown(TheApplication.mLayout));
        car(0, 12, 0);
        idle();
        assertFalse(TheApplication.isBackCar);
        assertFalse(shown(button));
    }

    @Test
    public void airModeBackgroundFollowsTheManufacturerAndLocale() throws Exception {
        JFloatView button = showButton();
        button.setAirExit(true);
        // With manufacturer property "18" in air mode, the locale picks the background: zh-rCN
        // gives air_bk_j, zh-rTW air_bk_f and en-rUS air_bk_e.
        SystemProperties.set("ro.build.fytmanufacturer", "18");
        RuntimeEnvironment.setQualifiers("zh-rCN");
        button.updata(true);
        assertEquals(R.drawable.air_bk_j, bg(button));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        button.updata(true);
        assertEquals(R.drawable.air_bk_f, bg(button));
        RuntimeEnvironment.setQualifiers("en-rUS");
        button.updata(true);
        assertEquals(R.drawable.air_bk_e, bg(button));
    }

    @Test
    public void airModeTurnsTheButtonOn() throws Exception {
        JFloatView button = showButton();
        // Even after SetHide, updata(true) in air mode sets button_on again and shows the button;
        // updata(false) returns to the normal art, or to ic_pilotcar when isPilotcar is set.
        command(ButtonService.ACTION_SetHide);
        button.setAirExit(true);
        button.updata(true);
        assertEquals(R.drawable.airfloatview_bk_icon, bg(button));
        assertTrue(app.button_on);
        assertTrue(shown(button));
        button.updata(false);
        assertEquals(R.drawable.floatview_bk_icon, bg(button));
        TheApplication.isPilotcar = true;
        button.updata(false);
        assertEquals(R.drawable.ic_pilotcar, bg(button));
    }
}
