/*
 * Checks what TheApplication sets up when it starts: the default button size, configuration from
 * properties and preferences, the launcher app list, and the car volume. It also checks how the
 * app reacts to system broadcasts: boot, locale, screen on and off, package changes, configuration
 * changes and the status-bar message. Each test sends a broadcast, idles the main looper and,
 * where a service is started, runs deliverServices before asserting. The app list can still be
 * null just after start, so launcherApps polls for it instead of reading it once.
 */
package com.belvetra.screenbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.view.View;

import com.belvetra.car.FloatSpeedService;
import com.belvetra.utils.ShortcutInfo;
import com.belvetra.view.FloatingBox;
import com.belvetra.view.ScreenButton;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** App start, boot and locale, screen and package broadcasts, the status-bar broadcast. */
public class StartTest extends AppTest {

    /**
     * Waits at most 250 × 20 ms = 5 s for the list. If it is still null after that, null is
     * returned and listed fails with a NullPointerException.
     */
    private List<ShortcutInfo> launcherApps() throws InterruptedException {
        for (int i = 0; i < 250 && app.getAppsList() == null; i++) {
            Thread.sleep(20);
        }
        return app.getAppsList();
    }

    /**
     * Entries are matched by package name through getPackagName.
     */
    private boolean listed(String pkg) throws InterruptedException {
        for (ShortcutInfo info : launcherApps()) {
            if (info.getPackagName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartsFromItsManifest() throws Exception {
        assertSame(app, TheApplication.app);
        assertNotNull(TheApplication.mLayout);
        assertNotNull(app.btnDataBase);
        assertEquals(80, TheApplication.BUTTON_DEFAULT_SIZE);
        assertEquals(80, app.BtnSize);
        assertTrue(app.button_on);
        // The app's own package must appear in its launcher list.
        assertTrue(listed("com.belvetra.screenbutton"));
        // the speed overlay is not started while persist.carfloat.show is unset
        assertNull(shadowOf(app).getNextStartedService());
        // The car message passed here must reach CarStatus, whose volume then reads 17.
        car(4, 2, 17);
        assertEquals(17, com.belvetra.car.CarStatus.getInstance(app).getVol_value());
    }

    @Test
    public void speedOverlayStartsWhenThePropertyIsZeroOrOne() {
        // The property is set and then onCreate runs again, so the start-time check sees it. At
        // "0" the speed service is started while speedShow stays false.
        SystemProperties.set("persist.carfloat.show", "0");
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatSpeedService.class.getName(), started.getComponent().getClassName());
        assertFalse(app.speedShow);
    }

    @Test
    @Config(qualifiers = "w1920dp-h720dp-land-mdpi")
    public void wideDisplayGetsALargerButton() {
        // On a 1920 × 720 landscape mdpi display the default button size is 95 instead of 80.
        assertEquals(95, TheApplication.BUTTON_DEFAULT_SIZE);
    }

    @Test
    public void storedPreferencesWinOverProperties() {
        // With no stored preference, a property value of "0" turns the button off. Once button_on,
        // nerver_hide and BtnSize are committed, the reload takes the stored values instead.
        SystemProperties.set("ro.fyt.screenbtn_show", "0");
        app.getConfiguration();
        assertFalse(app.button_on);
        app.getSharedPreferences("screenbutton", 0).edit().putBoolean("button_on", true)
                .putBoolean("nerver_hide", true).putInt("BtnSize", 100).commit();
        app.getConfiguration();
        assertTrue(app.button_on);
        assertTrue(app.neverHide);
        assertEquals(100, app.BtnSize);
    }

    @Test
    public void bootShowsTheButton() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        deliverServices();
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void bootWithoutAutostartStartsNothing() throws Exception {
        // With autostart off, boot starts no service and creates no button.
        app.Autostartup = false;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(TheApplication.mScreenButton);
    }

    @Test
    public void localeChangeReloadsAppsAndRefreshesTheButton() throws Exception {
        command(ButtonService.ACTION_START);
        // A different background is set first. Finding floatview_bk_icon afterwards proves the
        // locale change redrew the button.
        TheApplication.mScreenButton.setBackgroundResource(R.drawable.button_u);
        // The package is installed before the broadcast, so the reload triggered by it can find
        // it.
        installLauncherApps("com.example.radio");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertTrue(listed("com.example.radio"));
        assertEquals(R.drawable.floatview_bk_icon,
                shadowOf(TheApplication.mScreenButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void screenOnShowsAndScreenOffHidesTheButton() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        deliverServices();
        assertTrue(shown(TheApplication.mScreenButton));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        deliverServices();
        assertFalse(shown(TheApplication.mScreenButton));
    }

    @Test
    public void packageBroadcastsReloadTheAppList() throws Exception {
        assertFalse(listed("com.example.nav"));
        installLauncherApps("com.example.nav");
        // The data URI has the form "package:<name>", as in a system package broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.nav")));
        idle();
        assertTrue(listed("com.example.nav"));
    }

    @Test
    public void configurationChangeRefreshesTheBounds() {
        // Voffset is zeroed first, so 600 can only come from the configuration-change handling.
        // 600 and 1024 are the bounds reported for the test display.
        ScreenButton.Voffset = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(600, ScreenButton.Voffset);
        assertEquals(1024, ScreenButton.Hoffset);
    }

    @Test
    public void statusBarBroadcastHidesTheRearClimateBox() {
        TheApplication.isRCRQ = true;
        TheApplication.floatingBox = new FloatingBox(app);
        // The main_rcrq view is taken before the broadcast, so its visibility can be checked after
        // the handler runs.
        View box = TheApplication.floatingBox.floatingView.findViewById(R.id.main_rcrq);
        app.sendBroadcast(new Intent("setTopAppHidesStatusBar").putExtra("hidesStatusBar", true));
        idle();
        assertEquals(View.GONE, box.getVisibility());
        // Once isRCRQ is off, a broadcast saying the status bar is no longer hidden must not bring
        // the box back.
        TheApplication.isRCRQ = false;
        app.sendBroadcast(new Intent("setTopAppHidesStatusBar").putExtra("hidesStatusBar", false));
        idle();
        assertEquals(View.GONE, box.getVisibility());
    }
}
