/*
 * Drives ButtonService through its action commands and checks what they leave behind: the main
 * floating button and the CAN bus button held in TheApplication statics, the saved "button_on"
 * preference, system properties, broadcasts, started services and the help PDF intent. Each test
 * sends commands with command(), moves the clock with idleFor() wherever the service acts after a
 * delay, and asserts on visibility and background drawables. Flags such as app.neverHide and
 * TheApplication.isPilotcar are set directly between commands to pick which branch a command
 * takes.
 */
package com.belvetra.screenbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.belvetra.car.CarStatus;
import com.belvetra.view.JFloatView;
import com.belvetra.view.JFloatView1;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** ButtonService commands, the CAN bus button, help. */
public class ButtonServiceTest extends AppTest {

    /**
     * Reads the stored flag with a default of false, so a value that was never saved reads as off;
     * SetHide and SetShow are checked through it.
     */
    private boolean savedButtonOn() {
        return app.getSharedPreferences("screenbutton", 0).getBoolean("button_on", false);
    }

    @Test
    public void startShowsTheButton() throws Exception {
        command(ButtonService.ACTION_START);
        JFloatView button = TheApplication.mScreenButton;
        assertTrue(shown(button));
        assertEquals(R.drawable.floatview_bk_icon, bg(button));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        // The button's window layout is square, both sides equal to app.BtnSize.
        assertEquals(app.BtnSize, lp.width);
        assertEquals(app.BtnSize, lp.height);
    }

    @Test
    public void buttonServiceActionShowsTheButtonHalfASecondLater() throws Exception {
        // The bare "ButtonService" action does not create the button at once: the field is still
        // null right after the command and the button is shown only after 500 ms have run.
        command("ButtonService");
        assertNull(TheApplication.mScreenButton);
        idleFor(500);
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void hideActsOnlyWhileNeverHideIsOff() throws Exception {
        command(ButtonService.ACTION_START);
        // With neverHide on, HIDE leaves the button up; with it off, HIDE hides and a plain SHOW
        // brings it straight back.
        app.neverHide = true;
        command(ButtonService.ACTION_HIDE);
        assertTrue(shown(TheApplication.mScreenButton));
        app.neverHide = false;
        command(ButtonService.ACTION_HIDE);
        assertFalse(shown(TheApplication.mScreenButton));
        command(ButtonService.ACTION_SHOW);
        assertTrue(shown(TheApplication.mScreenButton));
    }

    @Test
    public void setHideAndSetShowAreSaved() throws Exception {
        command(ButtonService.ACTION_START);
        // SetHide also clears button_on in memory and in preferences, which is why the following
        // plain SHOW stays hidden until SetShow restores both.
        command(ButtonService.ACTION_SetHide);
        assertFalse(shown(TheApplication.mScreenButton));
        assertFalse(app.button_on);
        assertFalse(savedButtonOn());
        command(ButtonService.ACTION_SHOW);
        assertFalse(shown(TheApplication.mScreenButton));
        command(ButtonService.ACTION_SetShow);
        assertTrue(shown(TheApplication.mScreenButton));
        assertTrue(savedButtonOn());
    }

    @Test
    public void upgradeRemovesTheButton() throws Exception {
        command(ButtonService.ACTION_START);
        command(ButtonService.UPGRADE);
        idleFor(500);
        // No message may be logged under the PropertyValuesHolder tag in the 500 ms after UPGRADE
        // while the button is taken away.
        assertTrue(ShadowLog.getLogsForTag("PropertyValuesHolder").isEmpty());
        assertFalse(shown(TheApplication.mScreenButton));
    }

    @Test
    public void view360HidesAndShowsTheButton() throws Exception {
        command(ButtonService.ACTION_START);
        // Three cases: neverHide alone makes 360HIDE a no-op, neverHide together with isPilotcar
        // lets it hide, and with both off it hides as well.
        app.neverHide = true;
        command(ButtonService.ACTION_360HIDE);
        assertTrue(shown(TheApplication.mScreenButton));
        TheApplication.isPilotcar = true;
        command(ButtonService.ACTION_360HIDE);
        assertFalse(shown(TheApplication.mScreenButton));
        command(ButtonService.ACTION_360SHOW);
        assertTrue(shown(TheApplication.mScreenButton));
        TheApplication.isPilotcar = false;
        app.neverHide = false;
        command(ButtonService.ACTION_360HIDE);
        assertFalse(shown(TheApplication.mScreenButton));
    }

    @Test
    public void view360AfterHideDoesNotBringTheButtonBack() throws Exception {
        command(ButtonService.ACTION_START);
        // A 360HIDE/360SHOW pair must not undo an earlier plain HIDE, and is360Hide ends up false
        // once 360SHOW has run.
        command(ButtonService.ACTION_HIDE);
        command(ButtonService.ACTION_360HIDE);
        command(ButtonService.ACTION_360SHOW);
        assertFalse(shown(TheApplication.mScreenButton));
        assertFalse(TheApplication.is360Hide);
    }

    @Test
    public void voiceAssistantHidesAndShowsTheAirButton() throws Exception {
        command(ButtonService.ACTION_START);
        // The property is set to "1" first so the test can see TXZAirShow write "0"; car data (7,
        // 1018, 1) is fed before the command.
        SystemProperties.set("persist.txz.set_hideair", "1");
        car(7, 1018, 1);
        command(ButtonService.ACTION_TXZAirShow);
        assertEquals("0", SystemProperties.get("persist.txz.set_hideair"));
        assertTrue(CarStatus.getInstance(app).ismHasAir());
        assertTrue(JFloatView.isAirExit());
        assertEquals(R.drawable.airfloatview_bk_icon, bg(TheApplication.mScreenButton));
        // TXZAirHide reverses every effect: the property becomes "1", CarStatus loses air and the
        // normal background returns.
        command(ButtonService.ACTION_TXZAirHide);
        assertEquals("1", SystemProperties.get("persist.txz.set_hideair"));
        assertFalse(CarStatus.getInstance(app).ismHasAir());
        assertEquals(R.drawable.floatview_bk_icon, bg(TheApplication.mScreenButton));
    }

    @Test
    public void voiceAssistantAirCommandsBeforeTheButtonExists() throws Exception {
        // The air commands still update the property and CarStatus when no button exists yet, and
        // a later START shows the button normally.
        command(ButtonService.ACTION_TXZAirShow);
        assertEquals("0", SystemProperties.get("persist.txz.set_hideair"));
        command(ButtonService.ACTION_TXZAirHide);
        assertEquals("1", SystemProperties.get("persist.txz.set_hideair"));
        assertFalse(CarStatus.getInstance(app).ismHasAir());
        command(ButtonService.ACTION_START);
        assertTrue(shown(TheApplication.mScreenButton));
    }

    /** The panel opened from the main button takes both buttons away and puts both back. */
    private void panelMovesBothButtons() throws Exception {
        // Waits for the delayed show to finish before the tap; the panel then needs another 500 ms
        // to appear, and a click on the panel itself closes it again.
        idleFor(500);
        tap(TheApplication.mScreenButton);
        idleFor(500);
        assertTrue(shown(TheApplication.mLayout));
        assertFalse(shown(TheApplication.mScreenButton));
        assertFalse(shown(TheApplication.mScreenButton1));
        TheApplication.mLayout.performClick();
        idleFor(500);
        assertFalse(shown(TheApplication.mLayout));
        assertTrue(shown(TheApplication.mScreenButton));
        assertTrue(shown(TheApplication.mScreenButton1));
    }

    @Test
    public void panelMovesBothButtonsWhenTheCanbusButtonCameLast() throws Exception {
        // The two tests run the same panel check with the two buttons created in opposite orders.
        command(ButtonService.ACTION_START);
        command(ButtonService.ACTION_CanbusShow);
        panelMovesBothButtons();
    }

    @Test
    public void panelMovesBothButtonsWhenTheMainButtonCameLast() throws Exception {
        command(ButtonService.ACTION_CanbusShow);
        command(ButtonService.ACTION_START);
        panelMovesBothButtons();
    }

    @Test
    public void canbusButtonShowsAndHides() throws Exception {
        command(ButtonService.ACTION_CanbusShow);
        JFloatView1 button = TheApplication.mScreenButton1;
        assertTrue(shown(button));
        assertEquals(R.drawable.floatview_bk_icon1, bg(button));
        idleFor(500);
        // After 500 ms the CAN bus button has settled at y = 450.
        assertEquals(450, button.getMovey());
        command(ButtonService.ACTION_CanbusHide);
        idleFor(500);
        assertTrue(ShadowLog.getLogsForTag("PropertyValuesHolder").isEmpty());
        assertFalse(shown(button));
    }

    @Test
    public void canbusButtonOfCar1311124HasItsOwnArt() throws Exception {
        // Car data (7, 1000, 1311124) selects the second CAN bus artwork in place of
        // floatview_bk_icon1.
        car(7, 1000, 1311124);
        command(ButtonService.ACTION_CanbusShow);
        assertEquals(R.drawable.floatview_bk_icon2, bg(TheApplication.mScreenButton1));
    }

    @Test
    public void canbusButtonTapsBroadcastOnceAfterTheLastTap() throws Exception {
        command(ButtonService.ACTION_CanbusShow);
        JFloatView1 button = TheApplication.mScreenButton1;
        // Two taps 300 ms apart, then 300 ms more, still give no broadcast; after 200 ms more, 500
        // ms after the last tap, exactly one click broadcast has gone out, so taps close together
        // are merged.
        tap(button);
        idleFor(300);
        tap(button);
        idleFor(300);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        idleFor(200);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("com.syu.canbus.fb.click", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void canbusButtonLongPressStartsTheCanbusService() throws Exception {
        command(ButtonService.ACTION_CanbusShow);
        long now = SystemClock.uptimeMillis();
        // A DOWN with no UP, held for 1300 ms, counts as a long press and starts a service with
        // the longclick action, addressed explicitly to the com.syu.canbus package.
        touch(TheApplication.mScreenButton1, MotionEvent.ACTION_DOWN, 0, 0, 10, 10, now, now);
        idleFor(1300);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.syu.canbus.fb.longclick", started.getAction());
        assertEquals("com.syu.canbus", started.getPackage());
    }

    @Test
    public void helpOpensThePdfThroughTheFileProvider() throws Exception {
        // With no /oem/oem/help.pdf present, HelpShow starts no activity.
        File dir = new File("/oem/oem");
        File pdf = new File(dir, "help.pdf");
        command(ButtonService.ACTION_HelpShow);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Creates the folders only if they are absent and records that in made, so cleanup deletes
        // only what this test created: the folder and its /oem parent.
        boolean made = !dir.exists() && dir.mkdirs();
        try {
            assertTrue(pdf.createNewFile());
            command(ButtonService.ACTION_HelpShow);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The file is exposed through the app's FileProvider, with the path mapped under the
            // "oem" segment, and is opened as application/pdf.
            assertEquals("content://com.belvetra.screenbutton.provider/oem/help.pdf", view.getData().toString());
            assertEquals("application/pdf", view.getType());
            // With activity checking on, Robolectric throws when no activity resolves the intent,
            // and the service then reports the failure in a toast.
            shadowOf(app).checkActivities(true);
            command(ButtonService.ACTION_HelpShow);
            assertEquals("Unable to open PDF document", ShadowToast.getTextOfLatestToast());
        } finally {
            pdf.delete();
            if (made) {
                dir.delete();
                dir.getParentFile().delete();
            }
        }
    }
}
