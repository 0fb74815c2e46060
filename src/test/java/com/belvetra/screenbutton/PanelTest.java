/*
 * Tests the JFloatLayout panel that a tap on the main button opens: which main-page buttons the
 * platform ID and car data produce, home and back key injection, the apps page with its paging,
 * filtering and launching, shortcut slots stored in btnDataBase, the settings page, screenshots,
 * black screen, air, camera, accelerate, T-Cross toggles and the pilot-car page driven by car
 * frames. The current page is always the first child of panel().mContent, and helpers click a view
 * by id and then run 600 ms of scheduled work. Commands sent to the MCU are checked as int arrays
 * through lastSent(), and car data is fed through car().
 */
package com.belvetra.screenbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belvetra.car.CarStatus;
import com.belvetra.utils.ShortcutInfo;
import com.belvetra.view.AllApps;
import com.belvetra.view.Indicator;
import com.belvetra.view.JFloatLayout;
import com.belvetra.view.ScreenShot;
import com.belvetra.view.ShortcutView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The panel, its pages and buttons. */
public class PanelTest extends AppTest {

    private JFloatLayout panel() {
        return TheApplication.mLayout;
    }

    /** The page shown in the panel. */
    private View page() {
        // Page switches put a different view here, so the tests fetch views again through page()
        // after each switch.
        return panel().mContent.getChildAt(0);
    }

    /**
     * Both the button and the panel appear after delays, so 500 ms are run after START and again
     * after the tap.
     */
    private void openPanel() throws Exception {
        command(ButtonService.ACTION_START);
        idleFor(500);
        tap(TheApplication.mScreenButton);
        idleFor(500);
    }

    private void click(int id) {
        page().findViewById(id).performClick();
        idleFor(600);
    }

    private void installLauncherAppsNow(String... pkgs) {
        installLauncherApps(pkgs);
        // getApps() reloads the app list immediately, so apps installed just before are present
        // when the apps page is built.
        app.getApps();
    }

    private AllApps appsPage() throws Exception {
        AllApps apps = (AllApps) page().findViewById(R.id.all_apps_view);
        // The apps page fills its pages later, so this polls up to 250 times with 20 ms sleeps,
        // about 5 s of real time, running the looper each round; it can still return with no
        // children.
        for (int i = 0; i < 250 && apps.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return apps;
    }

    /** Taps the cell of an app on the first apps page. */
    private void pick(AllApps apps, String pkg) {
        // Starts at 1 to skip the Back cell, and clicks every cell whose package matches, not only
        // the first.
        for (int i = 1; i < ((ViewGroup) apps.getChildAt(0)).getChildCount(); i++) {
            if (((ShortcutInfo) cell(apps, i).getTag()).getPackagName().equals(pkg)) {
                cell(apps, i).performClick();
            }
        }
    }

    /** The grid cell at a position of the shown apps page: 0 is Back, then the apps. */
    private View cell(AllApps apps, int position) {
        // getCurScreen() selects the grid of the page shown, so after a swipe the same position
        // refers to a different app.
        ViewGroup grid = (ViewGroup) apps.getChildAt(apps.getCurScreen());
        return grid.getChildAt(position);
    }

    @Test
    public void mainPageOpensAndATapOutsideClosesThePanel() throws Exception {
        openPanel();
        assertTrue(shown(panel()));
        View home = page().findViewById(R.id.btn_home);
        // The home button's x matches its layout left to within half a pixel, so no translation is
        // left over from opening the panel.
        assertEquals(home.getLeft(), home.getX(), 0.5f);
        panel().performClick();
        idleFor(500);
        assertFalse(shown(panel()));
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void mainPageLayoutFollowsPlatformAndCar() throws Exception {
        // Each pair is {id that must be present, id that must be absent}; the platform and car
        // changes build on one another from iteration to iteration, so PLATFORM_ID "5009" stays in
        // force for variants 2 to 5.
        int[][] variants = {
                {R.id.btn_accelerate, R.id.btn_air}, {R.id.screen_shot, R.id.btn_accelerate},
                {R.id.btn_camera, R.id.btn_air}, {R.id.btn_air, R.id.btn_camera},
                {R.id.btn_tcross0, R.id.btn_accelerate}, {R.id.btn_pilotcar0, R.id.btn_home}};
        topTask("com.android.launcher3");
        for (int i = 0; i < variants.length; i++) {
            if (i == 1) {
                TheApplication.PLATFORM_ID = "6521";
            } else if (i == 2) {
                TheApplication.PLATFORM_ID = "5009";
                car(7, 1000, 131173);
            } else if (i == 3) {
                car(7, 1000, 1);
                CarStatus.getInstance(app).setmHasAir(true);
            } else if (i == 4) {
                car(7, 1000, 1310760);
                // Before the panel is shown with the T-Cross car data, nothing has been sent to
                // the MCU; the command {7, 1039, 4, 1} is expected once the panel has been
                // removed.
                assertTrue(mcu().getSent().isEmpty());
            } else if (i == 5) {
                car(7, 1000, 13959622);
            }
            panel().addOnWindow();
            idleFor(500);
            assertNotNull("variant " + i, page().findViewById(variants[i][0]));
            assertNull("variant " + i, page().findViewById(variants[i][1]));
            panel().remove();
            idle();
            if (i == 4) {
                assertArrayEqualsCommand(new int[] {7, 1039, 4, 1}, lastSent());
            }
        }
    }

    private static void assertArrayEqualsCommand(int[] expected, int[] sent) {
        // Compares string forms so a failure message prints both arrays in full.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(sent));
    }

    @Test
    public void homeAndBackAreInjectedAsKeys() throws Exception {
        // The list is synchronized because the test reads it while polling with Thread.sleep, and
        // the keys are recorded by whichever thread performs the injection.
        final List<Integer> keys = Collections.synchronizedList(new ArrayList<Integer>());
        Object recorder = Proxy.newProxyInstance(IInputManager.class.getClassLoader(), new Class<?>[] {IInputManager.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only the ACTION_UP half of each injected key is recorded, so one press
                        // adds one code; methods returning boolean report true and all others
                        // return null.
                        if (method.getName().startsWith("injectInputEvent") && ((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                            keys.add(((KeyEvent) args[0]).getKeyCode());
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        Object original = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mIm");
        // The recording proxy replaces InputManagerGlobal's service field, and the finally block
        // puts the original back even when an assertion fails.
        ReflectionHelpers.setField(InputManagerGlobal.getInstance(), "mIm", recorder);
        try {
            openPanel();
            page().findViewById(R.id.btn_home).performClick();
            idleFor(40);
            // Home is not injected within 40 ms of the click; the test then runs 10 ms more and
            // polls in real time for the key.
            assertTrue(keys.isEmpty());
            idleFor(10);
            for (int i = 0; i < 250 && keys.isEmpty(); i++) {
                Thread.sleep(20);
            }
            page().findViewById(R.id.btn_back).performClick();
            idleFor(50);
            for (int i = 0; i < 250 && keys.size() < 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK), keys);
        } finally {
            ReflectionHelpers.setField(InputManagerGlobal.getInstance(), "mIm", original);
        }
    }

    @Test
    public void appsPageLaunchesAnAppAndClosesThePanel() throws Exception {
        installLauncherAppsNow("com.example.nav");
        openPanel();
        click(R.id.btn_apps);
        AllApps apps = appsPage();
        // One app fits on one page, and cell 0 is the Back entry with the localized "back" text.
        assertEquals(1, apps.getPageNum());
        assertEquals(app.getString(R.string.back), ((TextView) cell(apps, 0)).getText().toString());
        pick(apps, "com.example.nav");
        idleFor(600);
        assertEquals(new ComponentName("com.example.nav", "com.example.nav.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(shown(panel()));
    }

    @Test
    public void appsPageDoesNotRelaunchTheAppOnTopAndBackReturns() throws Exception {
        installLauncherAppsNow("com.example.nav");
        // When the picked app is already the top task, no activity is started; on the reopened
        // apps page, cell 0 leads back to the main page.
        topTask("com.example.nav");
        openPanel();
        click(R.id.btn_apps);
        AllApps apps = appsPage();
        pick(apps, "com.example.nav");
        idleFor(600);
        assertNull(shadowOf(app).getNextStartedActivity());
        openPanel();
        click(R.id.btn_apps);
        apps = appsPage();
        cell(apps, 0).performClick();
        idleFor(600);
        assertNotNull(page().findViewById(R.id.btn_home));
    }

    @Test
    public void appsArePagedBy15AndSwipesAndDotsChangeThePage() throws Exception {
        // Twenty installed apps plus this app itself make 21 entries.
        String[] pkgs = new String[20];
        for (int i = 0; i < pkgs.length; i++) {
            pkgs[i] = "com.example.app" + i;
        }
        installLauncherAppsNow(pkgs);
        openPanel();
        click(R.id.btn_apps);
        AllApps apps = appsPage();
        idle();
        assertEquals(2, apps.getPageNum());
        assertEquals(16, ((GridView) apps.getChildAt(0)).getAdapter().getCount());
        // With 15 apps per page and Back at the front of each, page one holds 1 + 15 = 16 cells
        // and page two holds 1 + 21 − 15 = 7.
        assertEquals(1 + 21 - 15, ((GridView) apps.getChildAt(1)).getAdapter().getCount());
        long now = SystemClock.uptimeMillis();
        // A right-to-left swipe of 400 px in 40 ms moves to page 1.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300, 100, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 100, 0);
        apps.onTouchEvent(down);
        apps.onTouchEvent(move);
        apps.onTouchEvent(up);
        assertEquals(1, apps.getCurScreen());
        Indicator dots = (Indicator) page().findViewById(R.id.indicator2);
        dots.draw(new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888)));
        // For an indicator 200 px wide this gives (200 − 34 + 5) / 2 + 6 = 91.5; a DOWN and UP
        // there must return to page 0.
        float firstDot = (dots.getWidth() - (12 + 5) * 2 + 5) / 2f + 6;
        dots.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, firstDot, 10, 0));
        dots.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, firstDot, 10, 0));
        assertEquals(0, apps.getCurScreen());
    }

    @Test
    public void appsPageHidesLauncherTvCanbusAndDvdApps() throws Exception {
        // The launcher, com.syu.tv, com.syu.canbus and the dvd package are left out, while this
        // app itself is listed.
        installLauncherAppsNow("com.android.launcher3", "com.syu.tv", "com.syu.canbus", "com.example.dvd", "com.example.nav");
        openPanel();
        click(R.id.btn_apps);
        AllApps apps = appsPage();
        List<String> listed = new ArrayList<String>();
        for (int i = 1; i < ((ViewGroup) apps.getChildAt(0)).getChildCount(); i++) {
            listed.add(((ShortcutInfo) cell(apps, i).getTag()).getPackagName());
        }
        Collections.sort(listed);
        assertEquals(java.util.Arrays.asList("com.belvetra.screenbutton", "com.example.nav"), listed);
    }

    @Test
    public void shortcutSlotsAreFilledStoredLaunchedAndEmptied() throws Exception {
        installLauncherAppsNow("com.example.nav");
        openPanel();
        click(R.id.btn_navigtion);
        ShortcutView slot = (ShortcutView) page().findViewById(R.id.shortcut_1);
        // An empty slot has no tag, and clicking it opens the apps page used to fill it.
        assertNull(slot.getTag());
        slot.performClick();
        idleFor(600);
        AllApps apps = appsPage();
        pick(apps, "com.example.nav");
        idleFor(600);
        slot = (ShortcutView) page().findViewById(R.id.shortcut_1);
        assertEquals("com.example.nav", ((ShortcutInfo) slot.getTag()).getPackagName());
        // shortcut_1 is stored as a single row with index 1.
        List<ShortcutInfo> rows = app.btnDataBase.query();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getIndex());
        slot.performClick();
        idleFor(600);
        assertEquals("com.example.nav", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(shown(panel()));
        openPanel();
        click(R.id.btn_navigtion);
        slot = (ShortcutView) page().findViewById(R.id.shortcut_1);
        assertEquals("com.example.nav", ((ShortcutInfo) slot.getTag()).getPackagName());
        // A long click empties the slot and deletes the row; query() then returns null rather than
        // an empty list.
        slot.performLongClick();
        assertNull(slot.getTag());
        assertNull(app.btnDataBase.query());
    }

    @Test
    public void shortcutSlotsMapToIndexesAndARefillUpdatesTheRow() throws Exception {
        installLauncherAppsNow("com.example.nav", "com.example.radio");
        openPanel();
        click(R.id.btn_navigtion);
        // shortcut_6 maps to index 5, and picking a second app for it updates the same row, so
        // only one row remains, holding the last app picked.
        page().findViewById(R.id.shortcut_6).performClick();
        idleFor(600);
        AllApps apps = appsPage();
        for (String pkg : new String[] {"com.example.nav", "com.example.radio"}) {
            pick(apps, pkg);
        }
        idleFor(600);
        List<ShortcutInfo> rows = app.btnDataBase.query();
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).getIndex());
        assertEquals("com.example.radio", rows.get(0).getPackagName());
        click(R.id.shortcut_5);
        assertNotNull(page().findViewById(R.id.btn_home));
    }

    @Test
    public void settingsPageVolumeBrightnessAndBack() throws Exception {
        openPanel();
        click(R.id.btn_setting);
        View vol = page().findViewById(R.id.vol_setup);
        // vol_setup starts as ring_off, screen_light sends {0, 0x0A, -3}, and set_back returns to
        // the main page.
        assertEquals(R.drawable.ring_off, bg(vol));
        click(R.id.screen_light);
        assertArrayEqualsCommand(new int[] {0, 0x0A, -3}, lastSent());
        click(R.id.set_back);
        assertNotNull(page().findViewById(R.id.btn_home));
        // After car data (4, 3, 0) the volume icon is ring_on, and clicking it sends {4, 0, -6}
        // and closes the panel.
        car(4, 3, 0);
        click(R.id.btn_setting);
        assertEquals(R.drawable.ring_on, bg(page().findViewById(R.id.vol_setup)));
        click(R.id.vol_setup);
        assertArrayEqualsCommand(new int[] {4, 0, -6}, lastSent());
        assertFalse(shown(panel()));
    }

    @Test
    public void screenshotOnAndroid13IsLeftToTheSystem() throws Exception {
        openPanel();
        click(R.id.btn_setting);
        // At the SDK the tests run with, the app takes no screenshot itself: the panel closes, the
        // button stays shown and a com.syu.screenshot broadcast goes out.
        click(R.id.screen_shot);
        assertFalse(shown(panel()));
        assertTrue(shown(TheApplication.mScreenButton));
        assertEquals("com.syu.screenshot", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void screenshotFromThe6521MainPageIsLeftToTheSystem() throws Exception {
        // Platform "6521" puts screen_shot on the main page; after the broadcast, opening and
        // closing the panel again still shows the button.
        TheApplication.PLATFORM_ID = "6521";
        openPanel();
        click(R.id.screen_shot);
        assertFalse(shown(panel()));
        assertTrue(shown(TheApplication.mScreenButton));
        assertEquals("com.syu.screenshot", shadowOf(app).getBroadcastIntents().get(0).getAction());
        tap(TheApplication.mScreenButton);
        idleFor(500);
        panel().performClick();
        idleFor(500);
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void screenshotBeforeAndroid13IsTakenWhileButtonAndPanelAreAway() throws Exception {
        openPanel();
        click(R.id.btn_setting);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT reads 30 only during the click and is restored in finally, so the click takes
        // the app's own screenshot path without changing the version seen by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            page().findViewById(R.id.screen_shot).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        idleFor(600);
        assertFalse(shown(panel()));
        assertFalse(shown(TheApplication.mScreenButton));
        boolean shot = false;
        // While the shot is taken the panel and button are both away and a ScreenShot window is
        // attached; the button returns within 1500 ms, and no broadcast is sent.
        for (View window : windows()) {
            shot |= window instanceof ScreenShot;
        }
        assertTrue(shot);
        idleFor(1500);
        assertTrue(shown(TheApplication.mScreenButton));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void blackScreenTellsTheMcuAndClosesThePanel() throws Exception {
        openPanel();
        click(R.id.btn_setting);
        click(R.id.btn_light);
        // btn_light sends {0, 0x10, 1} to the MCU and closes the panel.
        assertArrayEqualsCommand(new int[] {0, 0x10, 1}, lastSent());
        assertFalse(shown(panel()));
    }

    @Test
    public void airAndCameraButtons() throws Exception {
        // With air present, btn_air broadcasts the enter-air action; car data (7, 1000, 131173)
        // then gives a camera button that sends {7, 1003, 0}.
        CarStatus.getInstance(app).setmHasAir(true);
        openPanel();
        click(R.id.btn_air);
        assertEquals("com.syu.canbus.enter.air", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(shown(panel()));
        car(7, 1000, 131173);
        openPanel();
        click(R.id.btn_camera);
        assertArrayEqualsCommand(new int[] {7, 1003, 0}, lastSent());
        assertFalse(shown(panel()));
    }

    @Test
    public void accelerateKillsOtherBackgroundProcesses() throws Exception {
        // Four cached processes are listed, one of them this app's own.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String pkg : new String[] {"com.example.nav", "com.belvetra.screenbutton", "com.syu.window", "com.syu.air"}) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(info);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        openPanel();
        click(R.id.btn_accelerate);
        // The shadow records the last package passed to killBackgroundProcesses, and the toast
        // reports the freed memory as "0M".
        assertEquals("com.example.nav", shadowOf(am).getBackgroundPackage());
        assertEquals("Memory freed: 0M!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tcrossButtonsToggleAndFollowTheCar() throws Exception {
        car(7, 1000, 1310760);
        openPanel();
        click(R.id.btn_tcross0);
        // Each click sends the opposite of the state last reported by the car: after car data (7,
        // 1048, 0, 1) shows tcross0 pressed, the next click sends 0.
        assertArrayEqualsCommand(new int[] {7, 1039, 0, 1}, lastSent());
        car(7, 1048, 0, 1);
        assertEquals(R.drawable.ic_tcross0_p, bg(page().findViewById(R.id.btn_tcross0)));
        assertEquals(R.drawable.ic_tcross1, bg(page().findViewById(R.id.btn_tcross1)));
        click(R.id.btn_tcross0);
        assertArrayEqualsCommand(new int[] {7, 1039, 0, 0}, lastSent());
    }

    private void pilotcarPage() throws Exception {
        // The pilot-car page needs the launcher as the top task and car data (7, 1000, 13959622).
        topTask("com.android.launcher3");
        car(7, 1000, 13959622);
        openPanel();
    }

    private int pilot(int id) {
        // Returns the background drawable id of a view on the current page.
        return bg(page().findViewById(id));
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void pilotcarPageShowsTheDecodedFrames() throws Exception {
        pilotcarPage();
        // Frames 1, 2 and 3 are sent under (7, 1049, 23); the asserts fix the icons and texts the
        // page must show for these bytes.
        car(7, 1049, 23, 1, 0x19, 0x80, 0x40);
        car(7, 1049, 23, 2, 0x00, 0x27, 0x10, 0x07, 0xB0, 0, 0, 5);
        car(7, 1049, 23, 3, 28, 0, 0);
        assertEquals(R.drawable.ic_pilotcar7_p, pilot(R.id.btn_pilotcar7));
        assertEquals(R.drawable.ic_pilotcar8_p, pilot(R.id.btn_pilotcar8));
        assertEquals(R.drawable.ic_pilotcar2_p, pilot(R.id.btn_pilotcar2));
        assertEquals(R.drawable.ic_pilotcar3, pilot(R.id.btn_pilotcar3));
        assertEquals(R.drawable.ic_pilotcar16_p, pilot(R.id.btn_pilotcar16));
        assertEquals(R.drawable.ic_pilotcar19, pilot(R.id.btn_pilotcar19));
        assertEquals(R.drawable.ic_pilotcar20_1, pilot(R.id.btn_pilotcar20));
        assertEquals(R.drawable.ic_pilotcar20_2, pilot(R.id.btn_pilotcar20_1));
        assertEquals(R.drawable.ic_pilotcar20_3, pilot(R.id.btn_pilotcar20_2));
        assertEquals(" km/h", text(R.id.btn_pilotcar20_3));
        assertEquals("1000 km", text(R.id.btn_pilotcar21));
        // A separate message (7, 126, 9000) fills the TRIP text.
        car(7, 126, 9000);
        assertEquals("100 TRIP", text(R.id.btn_pilotcar22));
    }

    @Test
    public void pilotcarFrameBitsAndStates() throws Exception {
        pilotcarPage();
        car(7, 1049, 23, 1, 0x0C, 0x30, 0x3E);
        // intPilotcar is the shared array the frames are decoded into, and the asserts fix the
        // value of each slot for these bytes.
        int[] p = TheApplication.intPilotcar;
        assertEquals(1, p[7]);
        assertEquals(0, p[10]);
        assertEquals(12, p[19]);
        assertEquals(0, p[8]);
        assertEquals(0, p[9]);
        assertEquals(1, p[15]);
        assertEquals(1, p[11]);
        assertEquals(3, p[18]);
        assertEquals(1, p[3]);
        assertEquals(1, p[5]);
        assertEquals(1, p[1]);
        assertEquals(R.drawable.ic_pilotcar_null, pilot(R.id.btn_pilotcar18));
        assertEquals(R.drawable.ic_pilotcar19_d, pilot(R.id.btn_pilotcar19));
        car(7, 1049, 23, 3, 15, 0, 0);
        assertEquals(1, p[14]);
        assertEquals(0, p[16]);
        assertEquals(0, p[0]);
        assertEquals(1, p[13]);
        // A later frame 3 overwrites the slots set by the earlier one, as p[0] changing from 0 to
        // 1 shows.
        car(7, 1049, 23, 3, 0, 0, 0);
        assertEquals(1, p[0]);
        assertEquals(0, p[6]);
        assertEquals(R.drawable.ic_pilotcar0_p, pilot(R.id.btn_pilotcar0));
        car(7, 1049, 23, 2, 0, 0, 0, 0, 0x40, 0, 0, 30);
        assertEquals(0, p[12]);
    }

    @Test
    public void pilotcarSpeedDigitsAndMiles() throws Exception {
        pilotcarPage();
        // Each of these frames 2 pins which digit images and blanks the three speed positions
        // show.
        car(7, 1049, 23, 2, 0, 0, 0, 0, 0x50, 0, 0, 0);
        assertEquals(R.drawable.ic_pilotcar_null, pilot(R.id.btn_pilotcar20));
        assertEquals(R.drawable.ic_pilotcar20_5, pilot(R.id.btn_pilotcar20_1));
        assertEquals(R.drawable.ic_pilotcar_null, pilot(R.id.btn_pilotcar20_2));
        car(7, 1049, 23, 2, 0, 0, 0, 0x02, 0x80, 0, 0, 0);
        assertEquals(R.drawable.ic_pilotcar_null, pilot(R.id.btn_pilotcar20));
        assertEquals(R.drawable.ic_pilotcar20_4, pilot(R.id.btn_pilotcar20_1));
        assertEquals(R.drawable.ic_pilotcar20_0, pilot(R.id.btn_pilotcar20_2));
        car(7, 1049, 23, 2, 0, 0, 0, 0x15, 0x00, 0, 0, 0);
        assertEquals(R.drawable.ic_pilotcar20_0, pilot(R.id.btn_pilotcar20_1));
        // Mile unit "1" switches the unit text to " mph" and the distance label to "MI".
        SystemProperties.set("persist.fyt.mileunit", "1");
        car(7, 1049, 23, 2, 0, 0x01, 0x00, 0x07, 0xB0, 0, 0, 0);
        assertEquals(R.drawable.ic_pilotcar20_7, pilot(R.id.btn_pilotcar20_1));
        assertEquals(R.drawable.ic_pilotcar20_6, pilot(R.id.btn_pilotcar20_2));
        assertEquals(" mph", text(R.id.btn_pilotcar20_3));
        assertEquals("16 MI", text(R.id.btn_pilotcar21));
    }
}
