/*
 * Drives CarStatus through the link's update call, car(module, code, values), and checks
 * TheApplication's static flags, the floating button, the Setting screen and the rear-climate box.
 * AppTest restores those statics between tests, so modes set here do not leak into the next test.
 * Timed effects are checked by stepping the main looper with idleFor, which makes the exact delays
 * part of what is asserted.
 */
package com.belvetra.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvetra.screenbutton.AppTest;
import com.belvetra.screenbutton.ButtonService;
import com.belvetra.screenbutton.R;
import com.belvetra.screenbutton.Setting;
import com.belvetra.screenbutton.TheApplication;
import com.belvetra.view.JFloatLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The car's data through CarStatus, and the rear-climate box. */
public class CarStatusTest extends AppTest {

    private CarStatus status() {
        return CarStatus.getInstance(app);
    }

    @Test
    public void carIdSetsTheCarModesAndRefreshesTheButton() throws Exception {
        // The service is started first so that mScreenButton exists, and the launcher is made the
        // app in front before any car id arrives.
        command(ButtonService.ACTION_START);
        topTask("com.android.launcher3");
        // Another drawable is set first, so the check below proves the car id update replaced the
        // background rather than finding it already there.
        TheApplication.mScreenButton.setBackgroundResource(R.drawable.button_u);
        car(7, 1000, 1310760);
        assertEquals(1310760, CarStatus.mCarbus);
        assertEquals(1310760, TheApplication.iCarbus);
        assertTrue(TheApplication.mShowTCROSS);
        assertEquals(R.drawable.floatview_bk_icon, bg(TheApplication.mScreenButton));
        car(7, 1000, 1245628);
        assertFalse(TheApplication.mShowTCROSS);
        assertTrue(TheApplication.isRCRQ);
        // Removing the button before the next id shows that the pilot-car id still sets the layout
        // width and background after remove.
        TheApplication.mScreenButton.remove();
        car(7, 1000, 13959622);
        assertTrue(TheApplication.isPilotcar);
        assertFalse(TheApplication.isRCRQ);
        int pilotWidth = (int) app.getResources().getDimension(R.dimen.float_pilotcar_width);
        assertEquals(pilotWidth, JFloatLayout.layoutWidth);
        assertEquals(R.drawable.ic_pilotcar, bg(TheApplication.mScreenButton));
        car(7, 1000, 1);
        assertFalse(TheApplication.isPilotcar);
    }

    @Test
    @Config(qualifiers = "w600dp-h1024dp-port-mdpi")
    public void rearClimateModeIsNeverOnAPortraitDisplay() {
        car(7, 1000, 1245628);
        assertFalse(TheApplication.isRCRQ);
    }

    @Test
    public void airPresenceReachesTheButtonAndSettingTwoSecondsLater() throws Exception {
        command(ButtonService.ACTION_START);
        app.airShow = false;
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        CheckBox airBox = (CheckBox) setting.findViewById(R.id.air_show_hide);
        // The Setting activity was built while airShow was false, so its box starts unchecked. At
        // 1900 ms CarStatus already reports air but the box is still unchecked; only at 2000 ms do
        // the box, the stored airShow preference and the button background follow.
        car(7, 1018, 1);
        idleFor(1900);
        assertTrue(status().ismHasAir());
        assertFalse(airBox.isChecked());
        idleFor(100);
        assertTrue(airBox.isChecked());
        assertTrue(app.getSharedPreferences("screenbutton", 0).getBoolean("airShow", false));
        assertEquals(R.drawable.airfloatview_bk_icon, bg(TheApplication.mScreenButton));
        car(7, 1018, 0);
        idleFor(2000);
        assertEquals(R.drawable.floatview_bk_icon, bg(TheApplication.mScreenButton));
    }

    @Test
    public void airPresenceOfManufacturer53LeavesSettingAlone() throws Exception {
        command(ButtonService.ACTION_START);
        // With this property value the same update marks the air as present in JFloatView but
        // leaves the Setting box unchecked.
        SystemProperties.set("ro.build.fytmanufacturer", "53");
        app.airShow = false;
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        car(7, 1018, 1);
        idleFor(2000);
        assertFalse(((CheckBox) setting.findViewById(R.id.air_show_hide)).isChecked());
        assertTrue(com.belvetra.view.JFloatView.isAirExit());
    }

    @Test
    public void airPresenceIsOnlyKeptForTheVoiceAssistantWhenItHidesTheAir() throws Exception {
        command(ButtonService.ACTION_START);
        // With this property the presence is kept only for TXZ: ismHasAir stays false and the
        // button keeps its plain background.
        SystemProperties.set("persist.txz.set_hideair", "1");
        car(7, 1018, 1);
        idleFor(2000);
        assertFalse(status().ismHasAir());
        assertTrue(status().isTxzmHasAir());
        assertEquals(R.drawable.floatview_bk_icon, bg(TheApplication.mScreenButton));
    }

    @Test
    public void sleepRemovesTheButtonAndWakeBringsItBack() throws Exception {
        command(ButtonService.ACTION_START);
        car(0, 43, 0);
        idle();
        assertFalse(shown(TheApplication.mScreenButton));
        // The test clears the field itself, so the null check after deliverServices proves the
        // button is rebuilt 500 ms after the value 1, not at once.
        TheApplication.mScreenButton = null;
        car(0, 43, 1);
        deliverServices();
        assertNull(TheApplication.mScreenButton);
        idleFor(500);
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void volumeAndMuteAreKept() {
        // Mute reads 1 before any update, and the final update with no values leaves the stored
        // volume of 21 as it was.
        assertEquals(1, status().getMute_value());
        car(4, 2, 21);
        car(4, 3, 0);
        car(4, 2);
        assertEquals(21, status().getVol_value());
        assertEquals(0, status().getMute_value());
    }

    private TextView box(int id) {
        return (TextView) TheApplication.floatingBox.floatingView.findViewById(id);
    }

    @Test
    public void rearClimateBoxOpensWithTheStoredStateAndFollowsTheCar() throws Exception {
        // Before rear-climate mode is set, the open request creates nothing.
        car(7, 10, 1);
        assertNull(TheApplication.floatingBox);
        car(7, 1000, 1245628);
        // Temperature, blow mode and fan are sent while the box is closed and appear once it
        // opens, so CarStatus keeps them. The temperature shows as half the sent value: 45 as
        // 22.5℃ here and 44 as 22.0℃ in the next test.
        car(7, 27, 45);
        car(7, 77, 2);
        car(7, 21, 3);
        car(7, 10, 1);
        View boxView = TheApplication.floatingBox.floatingView;
        idle();
        assertTrue(shown(boxView));
        assertEquals("22.5℃", box(R.id.tv_rcrq_wd).getText().toString());
        assertEquals(R.drawable.rcrq_fx2, bg(box(R.id.btn_rcrq_fx)));
        assertEquals(R.drawable.rcrq_fl3, bg(box(R.id.btn_rcrq_fl)));
        // A second open request while the box is up keeps the same window view instead of building
        // another.
        car(7, 10, 1);
        assertEquals(boxView, TheApplication.floatingBox.floatingView);
        // Down, then up 50 ms later, on the box body; the tap is checked only through the last
        // array sent over the link.
        boxView.findViewById(R.id.main_rcrq).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        boxView.findViewById(R.id.main_rcrq).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Arrays.toString(new int[] {7, 0x0410, 1, 1}), Arrays.toString(lastSent()));
        // Value 0 closes the box: once the looper has run, the field is null and the window is
        // gone.
        car(7, 10, 0);
        idle();
        assertNull(TheApplication.floatingBox);
        assertFalse(shown(boxView));
    }

    @Test
    public void rearClimateTemperatureText() {
        car(7, 1000, 1245628);
        car(7, 10, 1);
        car(7, 27, -2);
        assertEquals("LO", box(R.id.tv_rcrq_wd).getText().toString());
        car(7, 27, -3);
        assertEquals("HI", box(R.id.tv_rcrq_wd).getText().toString());
        car(7, 27, 44);
        assertEquals("22.0℃", box(R.id.tv_rcrq_wd).getText().toString());
    }

    @Test
    public void frontDefrostOverridesTheBlowModeUntilItEnds() {
        car(7, 1000, 1245628);
        car(7, 10, 1);
        car(7, 77, 1);
        // While code 65 is 1, the blow icon stays rcrq_fx5 whatever code 77 sends; the last mode
        // sent in that time, 3, shows once 65 returns to 0.
        car(7, 65, 1);
        assertEquals(R.drawable.rcrq_fx5, bg(box(R.id.btn_rcrq_fx)));
        car(7, 77, 3);
        assertEquals(R.drawable.rcrq_fx5, bg(box(R.id.btn_rcrq_fx)));
        car(7, 65, 0);
        assertEquals(R.drawable.rcrq_fx3, bg(box(R.id.btn_rcrq_fx)));
    }

    @Test
    public void outOfRangeValuesChangeNoIconAndPlatform6319HasItsOwnSet() {
        car(7, 1000, 1245628);
        car(7, 10, 1);
        car(7, 21, 7);
        // Fan value 8 is ignored and keeps the fan 7 icon, and blow 6 still leaves a background.
        // After PLATFORM_ID is set to 6319, the same codes pick the rcrq_7865 drawables; AppTest
        // puts PLATFORM_ID back afterwards.
        car(7, 21, 8);
        car(7, 77, 6);
        assertEquals(R.drawable.rcrq_fl7, bg(box(R.id.btn_rcrq_fl)));
        assertNotNull(box(R.id.btn_rcrq_fx).getBackground());
        TheApplication.PLATFORM_ID = "6319";
        car(7, 21, 2);
        car(7, 77, 4);
        assertEquals(R.drawable.rcrq_7865_fl2, bg(box(R.id.btn_rcrq_fl)));
        assertEquals(R.drawable.rcrq_7865_fx4, bg(box(R.id.btn_rcrq_fx)));
    }
}
