/*
 * Drives the Setting activity under Robolectric and checks three things for each row: it flips its
 * checkbox, it changes the matching field on the app, and it persists that value to the
 * "screenbutton" preferences. It also checks that the size and alpha popups push their values into
 * the floating button's window layout. State is arranged first on the app, on static
 * TheApplication fields, on CarStatus and on system properties, and only then is a fresh Setting
 * opened, because the tests show row visibility depends on that state when the activity is built.
 * Every click is followed by idle and deliverServices, so that posted work and any started service
 * have run before the assertions look at the button or the windows.
 */
package com.belvetra.screenbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvetra.car.CarStatus;
import com.belvetra.car.FloatSpeedService;
import com.belvetra.view.AbjustBar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Setting screen's rows, the size and alpha popup. */
public class SettingTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. deliverServices afterwards runs
     * any service the activity started during that lifecycle.
     */
    private Setting open() throws Exception {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        deliverServices();
        return setting;
    }

    private SharedPreferences saved() {
        // Reads the file name and mode 0 that the rows write to, so the assertions see what was
        // really persisted and not just the in-memory fields.
        return app.getSharedPreferences("screenbutton", 0);
    }

    private boolean checked(Setting setting, int id) {
        return ((CheckBox) setting.findViewById(id)).isChecked();
    }

    /**
     * Without idle and deliverServices, a toggle that goes through ButtonService would not yet
     * have shown or removed the button when the next assertion runs.
     */
    private void click(Setting setting, int id) throws Exception {
        setting.findViewById(id).performClick();
        idle();
        deliverServices();
    }

    @Test
    public void rowsToggleTheirBoxesAndEveryChangeIsSaved() throws Exception {
        // The button is put on screen first, so the show row must open checked.
        command(ButtonService.ACTION_START);
        Setting setting = open();
        assertTrue(checked(setting, R.id.btnstats));
        click(setting, R.id.show_set);
        assertFalse(checked(setting, R.id.btnstats));
        assertFalse(shown(TheApplication.mScreenButton));
        // The default passed to getBoolean is true, so this assertion passes only if false was
        // actually written. The same trick is used for the keys below.
        assertFalse(saved().getBoolean("button_on", true));
        click(setting, R.id.show_set);
        assertTrue(shown(TheApplication.mScreenButton));
        click(setting, R.id.open_set);
        assertFalse(app.Autostartup);
        assertFalse(saved().getBoolean("Autostartup", true));
        click(setting, R.id.nerver_hide);
        assertTrue(app.neverHide);
        // Here the default is false, so true must have been stored under "nerver_hide".
        assertTrue(saved().getBoolean("nerver_hide", false));
        // With neverHide on, a hide command must leave the button on screen.
        command(ButtonService.ACTION_HIDE);
        assertTrue(shown(TheApplication.mScreenButton));
        click(setting, R.id.air_hide);
        assertFalse(app.airShow);
        assertFalse(saved().getBoolean("airShow", true));
        // The in-memory fields are set to the opposite of what was saved and getConfiguration
        // reloads them. The three asserts prove the preferences win, not the fields.
        app.neverHide = false;
        app.Autostartup = true;
        app.getConfiguration();
        assertTrue(app.neverHide);
        assertFalse(app.Autostartup);
        assertFalse(app.airShow);
    }

    @Test
    public void showRowStartsTheServiceWhenNoButtonExists() throws Exception {
        // With button_on false and no start command, no button exists. The show row must then
        // create one through the service rather than just make an existing one visible.
        app.button_on = false;
        Setting setting = open();
        click(setting, R.id.show_set);
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void speedRowWritesThePropertyAndTellsTheOverlay() throws Exception {
        // With the property at "0" and FloatSpeedService running, the speed row is visible. In the
        // default state of the visibility test it is GONE. Clicking the row writes "1" and adds
        // the overlay; clicking its box writes "0" and removes it.
        SystemProperties.set("persist.carfloat.show", "0");
        app.startService(new android.content.Intent(app, FloatSpeedService.class));
        Setting setting = open();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_speed_show).getVisibility());
        click(setting, R.id.rl_speed_show);
        // The second idle runs work posted while the click's services were delivered, before the
        // property and windows are read.
        idle();
        assertEquals("1", SystemProperties.get("persist.carfloat.show"));
        assertTrue(hasSpeedOverlay());
        click(setting, R.id.box_speed);
        idle();
        assertEquals("0", SystemProperties.get("persist.carfloat.show"));
        assertFalse(hasSpeedOverlay());
    }

    /**
     * The overlay counts as present when any window on screen contains a view with id textSpeed1.
     */
    private boolean hasSpeedOverlay() {
        for (View window : windows()) {
            if (window.findViewById(R.id.textSpeed1) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowsAreHiddenForCustomersPanelsAndProperties() throws Exception {
        Setting setting = open();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.nerver_hide).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.air_hide).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.rl_speed_show).getVisibility());
        // Each customer id is set before a new Setting is opened. 63 hides only the never-hide
        // row, 53 hides only the air row, and 0 with both is_Hide flags set hides both.
        TheApplication.CUSTOMER_ID = 63;
        setting = open();
        assertEquals(View.GONE, setting.findViewById(R.id.nerver_hide).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.air_hide).getVisibility());
        TheApplication.CUSTOMER_ID = 53;
        setting = open();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.nerver_hide).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.air_hide).getVisibility());
        TheApplication.CUSTOMER_ID = 0;
        TheApplication.is_HideBtn = true;
        TheApplication.is_HideAir = true;
        setting = open();
        assertEquals(View.GONE, setting.findViewById(R.id.nerver_hide).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.air_hide).getVisibility());
    }

    @Test
    public void airBoxForcesTheButtonOnWhileTheCarHasAir() throws Exception {
        command(ButtonService.ACTION_START);
        // Arranges a car with air conditioning where the air exit is set, airShow and button_on
        // are off, and the button has been removed. After this, only the air row can bring the
        // button back.
        TheApplication.mScreenButton.setAirExit(true);
        CarStatus.getInstance(app).setmHasAir(true);
        app.airShow = false;
        app.button_on = false;
        TheApplication.mScreenButton.remove();
        idle();
        Setting setting = open();
        // Turning the air row on for such a car forces button_on true and shows the button. It
        // also hides the show row, so the button cannot be switched off from here.
        click(setting, R.id.air_hide);
        assertTrue(app.button_on);
        assertTrue(shown(TheApplication.mScreenButton));
        assertEquals(View.GONE, setting.findViewById(R.id.show_set).getVisibility());
    }

    /**
     * Clicks a row that opens an adjust popup and takes the most recent popup from the shadow
     * application. It requires that popup to be showing and returns the AbjustBar inside it, whose
     * id is abar.
     */
    private AbjustBar popupBar(Setting setting, int row) throws Exception {
        click(setting, row);
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (AbjustBar) popup.getContentView().findViewById(R.id.abar);
    }

    @Test
    public void sizePopupResizesTheButtonAndSavesIt() throws Exception {
        command(ButtonService.ACTION_START);
        Setting setting = open();
        // indexSize is set before the popup opens. The bar starting at 30 therefore shows that the
        // popup reads the current field when it opens.
        app.indexSize = 30;
        AbjustBar bar = popupBar(setting, R.id.btnsize);
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.str_size), ((TextView) content.findViewById(R.id.abjust_title)).getText().toString());
        assertEquals(30, bar.getProgress());
        // Progress 100 gives indexSize 100 and a button size of 96. Both are saved, and 96 becomes
        // the width of the button's window layout params.
        bar.setProgress(100);
        idle();
        assertEquals(100, app.indexSize);
        assertEquals(96, app.BtnSize);
        assertEquals(96, saved().getInt("BtnSize", 0));
        assertEquals(100, saved().getInt("indexSize", 0));
        assertEquals(96, ((WindowManager.LayoutParams) TheApplication.mScreenButton.getLayoutParams()).width);
        // A full back press, key down then key up, on the popup's root view must dismiss it.
        content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void alphaPopupScalesFromTenToFiftySixPercent() throws Exception {
        command(ButtonService.ACTION_START);
        Setting setting = open();
        AbjustBar bar = popupBar(setting, R.id.btnalpha);
        // Progress 0 gives (int)(230 × 0.1) = 23, which is a window alpha of 23/255 ≈ 0.09.
        // Progress 100 gives (int)(230 × 0.56) = 128, about 0.50.
        bar.setProgress(0);
        idle();
        assertEquals(0, app.indexAlpha);
        assertEquals((int) (230 * 0.1f), app.BtnAlpha);
        assertEquals(app.BtnAlpha / 255f, ((WindowManager.LayoutParams) TheApplication.mScreenButton.getLayoutParams()).alpha, 0.001f);
        bar.setProgress(100);
        idle();
        assertEquals((int) (230 * 0.56f), app.BtnAlpha);
        assertEquals(app.BtnAlpha, saved().getInt("BtnAlpha", 0));
        assertEquals(app.BtnAlpha / 255f, ((WindowManager.LayoutParams) TheApplication.mScreenButton.getLayoutParams()).alpha, 0.001f);
        // Changing alpha leaves the size at its default of 80.
        assertEquals(80, app.BtnSize);
    }
}
