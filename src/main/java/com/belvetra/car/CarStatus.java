/*
 * Keeps one process-wide connection to the remote car service and turns the updates it pushes into
 * app state and floating-UI changes. getInstance builds the single CarStatus. Its constructor
 * enables update codes on modules 0, 7 and 4, attaches one listener per module and then binds.
 * Module 4 frames fill the volume and mute fields. Module 0 frames add or remove the screen
 * button. Module 7 frames update the car-bus ID flags, the climate overlay, gear and speed, and
 * the cross and pilot-assist arrays held in static TheApplication fields, and results reach the UI
 * through FloatingBox and JFloatLayout calls, the screen button and an UPDATE_FLOAT local
 * broadcast.
 */
package com.belvetra.car;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belvetra.screenbutton.R;
import com.belvetra.screenbutton.Setting;
import com.belvetra.screenbutton.TheApplication;
import com.belvetra.utils.LogCatUtils;
import com.belvetra.view.FloatingBox;
import com.belvetra.view.JFloatLayout;
import com.syu.remote.Callback;
import com.syu.remote.RemoteTools;
import com.syu.utils.JTools;

import java.util.List;

public class CarStatus {

	/**
	 * Last car-bus ID reported by code 1000, or -1 until one arrives; setCarbus can also overwrite
	 * it, and hasCamera and the 1000 handler compare against it.
	 */
	public static int mCarbus = -1;
    /**
     * Shared by the blow-mode and front-defrost cases: iFront holds the last defrost value and
     * iMode the last blow mode, so the mode shown before can come back when defrost turns off.
     */
    public static int iFront = 0,
    				 iMode = 0;

    public final static int U_AIR_BEGIN = 10;
    public final static int U_AIR_POWER = 10,

    U_AIR_TEMP_LEFT = 27,
    U_AIR_FRONT_DEFROST = 65,
    U_AIR_BLOW_MODE_LEFT = 77,

    U_AIR_WIND_LEVEL_LEFT = 21;

    /**
     * Sole instance, created lazily by getInstance and never replaced.
     */
    static CarStatus mInstance;

    RemoteTools mTools;
    RemoteTools mCar;

	/**
	 * Written by the module 4 listener for update code 2; stays 0 until the first such frame.
	 */
	private int vol_value = 0;
	/**
	 * Written for update code 3; starts at 1 before any frame arrives.
	 */
	private int mute_value = 1;
	
	public int getVol_value() {
		return vol_value;
	}

	public int getMute_value() {
		return mute_value;
	}
	
    /**
     * Returns null for a null context without creating anything; the first non-null context
     * creates the instance, and later calls return it and ignore their argument.
     */
    public static CarStatus getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (mInstance == null) {
            mInstance = new CarStatus(context);
        }

        return mInstance;
    }

    Context mContext;
    /**
     * Update codes watched on module 0; only 43 has a case in that listener, and the others fall
     * to default.
     */
    final int[] MCU_LOOK_CODE = {
            0,
            12,
            43};

    /**
     * These are the update codes watched on module 7, and a case added to that listener needs its
     * code here.
     */
    final int[] CANBUS_LOOK_CODE = {
            1000, 1018, 1048,1049,126,
            U_AIR_BLOW_MODE_LEFT, U_AIR_TEMP_LEFT, U_AIR_WIND_LEVEL_LEFT, U_AIR_FRONT_DEFROST, U_AIR_POWER

    };
    final int[] IPOD_LOOK_CODE = {
            14
    };

    final int[] DVR_LOOK_CODE = {
            0
    };

    /**
     * Module 4 codes: 2 carries the volume and 3 the mute value, matching the cases of the sound
     * listener.
     */
    final int[] SOUND_LOOK_CODE = {
            2,3
    };

    final int[] TV_LOOK_CODE = {
            0
    };


    boolean mDvrEnable = false;
    boolean mIpodEnable = false;
    boolean mShowCarInfo = false;
    boolean mHasAir = false;

    public int mTvSytle = 0;
    int mCurAppId = 0;

    // last raw pilot-assist frames, used to detect changes
    public int[] pilotcarInts_1 = new int[3];
    public int[] pilotcarInts_2 = new int[7];
    public int[] pilotcarInts_3 = new int[1];
    /**
     * True only when the last pilot-assist frame of subtype 1, 2 or 3 differed from the stored
     * one; it gates adding the layout window, so unchanged repeats do not re-add it.
     */
    public boolean pilotcarInts = false;

    /**
     * Main-looper handler used to delay the air-presence UI update by 2000 ms.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Enables the same module and array pairs that addDefaultLisenter listens on, so both must be
     * kept in step when a code is added.
     */
    private void enableModule(RemoteTools tools) {

        tools.enableModule(0, MCU_LOOK_CODE);
        tools.enableModule(7, CANBUS_LOOK_CODE);
        tools.enableModule(4, SOUND_LOOK_CODE);
    }

    /**
     * Private, so getInstance is the only way to build the instance.
     */
    private CarStatus(Context context) {

        // Uses the application context so the process-wide singleton holds no shorter-lived
        // Activity context.
        mContext = context.getApplicationContext();

        mTools = new RemoteTools(mContext);
        // Codes are enabled and listeners attached before bind() is called.
        enableModule(mTools);
        addDefaultLisenter(mTools);
        mTools.bind();

    }

    public boolean ismHasAir() {
        return mHasAir;
    }

    public void setmHasAir(boolean b) {
        this.mHasAir = b;
    }
    /**
     * Receives the real air flag when persist.txz.set_hideair is 1; mHasAir is then forced false.
     */
    boolean mHasAirTxz = false;
    public boolean isTxzmHasAir() {
        return mHasAirTxz;
    }
    /**
     * Attaches one refresh listener per module; each one switches on updateCode and ignores codes
     * it has no case for.
     */
    void addDefaultLisenter(RemoteTools tools) {

        // Sound listener: stores the latest volume and mute values for the getters above.
        tools.addRefreshLisenter(4, new Callback.OnRefreshLisenter() {

            @Override
            public void onRefresh(int updateCode, int[] ints, float[] floats, String[] strings) {

                switch (updateCode) {
                 case 2:
			        // Reads ints[0] only after JTools.check(ints, 0) passes; otherwise the
			        // previous value is kept.
			        if (JTools.check(ints, 0)) {
			        	vol_value = ints[0];
			        }
                     break;
                 case 3:
			        if (JTools.check(ints, 0)) {
			        	mute_value = ints[0];
			        }
                     break;
                }
            }
        }, SOUND_LOOK_CODE);

        tools.addRefreshLisenter(7, new Callback.OnRefreshLisenter() {

            @Override
            public void onRefresh(int updateCode, int[] ints, float[] floats, String[] strings) {
                Log.d("canbus", " 00 onRefresh updateCode = " + updateCode);
                switch (updateCode) {
                    case U_AIR_POWER:
                        // The air cases act only when isRCRQ is true, and the 1000 case sets that
                        // flag from the car-bus ID, so climate frames that arrive before a
                        // matching ID frame are dropped.
                        if (TheApplication.isRCRQ) {
                            if (ints != null && ints.length > 0) {
                                // A value of 1 creates the FloatingBox once and reuses an existing
                                // one. Any other value clears the power flag and removes and
                                // forgets the box, so the next power-on builds a fresh one.
                                if (ints[0] == 1) {
                                    TheApplication.isRCRQ_POWER = true;
                                    Log.d("canbus", " 00 U_CANBUS_ID isRCRQ = " + TheApplication.isRCRQ);
                                    if (TheApplication.floatingBox == null) {
                                        TheApplication.floatingBox = new FloatingBox(mContext);
                                    }
                                }else{
                                    TheApplication.isRCRQ_POWER = false;
                                    if (TheApplication.floatingBox != null) {
                                        TheApplication.floatingBox.removeFloatingBox();
                                        TheApplication.floatingBox = null;
                                    }
                                }
                            }

                        }
                        break;
                    case U_AIR_TEMP_LEFT:
                        Log.d("canbus", " 00 onRefresh U_AIR_TEMP_LEFT isRCRQ = " + TheApplication.isRCRQ);
                        if (TheApplication.isRCRQ) {
                            if (ints != null && ints.length > 0) {
                                FloatingBox.updateRcrqWD(ints[0]);
                            }
                        }
                        break;
                    // The mode is always stored but shown only while front defrost is off.
                    // Example: mode 2 with iFront 0 shows 2; defrost 1 shows 5; mode 3 arriving
                    // next is stored but not shown; defrost 0 then shows 3.
                    case U_AIR_BLOW_MODE_LEFT:
                        if (TheApplication.isRCRQ) {
                            if (ints != null && ints.length > 0) {
                                iMode = ints[0];
                                if (iFront != 1) {
                                    FloatingBox.updateRcrqFX(ints[0]);
                                }
                            }
                        }
                        break;
                    case U_AIR_WIND_LEVEL_LEFT:
                        if (ints != null)
                            Log.d("canbus", " 11 onRefresh U_AIR_WIND_LEVEL_LEFT ints.length = " + ints.length);

                        if (TheApplication.isRCRQ) {
                            if (ints != null && ints.length > 0) {
                                Log.d("canbus", " 22 onRefresh U_AIR_WIND_LEVEL_LEFT ints[0] = " + ints[0]);
                                FloatingBox.updateRcrqFL(ints[0]);
                            }
                        }
                        break;
                    
                    case U_AIR_FRONT_DEFROST:
                        if (TheApplication.isRCRQ) {
                            if (ints != null && ints.length > 0) {
                                iFront = ints[0];
                                // While defrost is on, 5 is shown in place of the blow mode; when
                                // defrost turns off, the last stored iMode comes back.
                                if (iFront == 1) {
                                    FloatingBox.updateRcrqFX(5);
                                } else {
                                    FloatingBox.updateRcrqFX(iMode);
                                }
                            }
                        }
                        break;
                    case 1048:
                        // ints[0] is an index into intTCROSS and ints[1] is its value; frames with
                        // fewer than two values or an index outside the array are dropped before
                        // the write and the updateTCROSS refresh.
                        if (ints != null && ints.length > 1
                                && ints[0] >= 0 && ints[0] < TheApplication.intTCROSS.length) {
                            TheApplication.intTCROSS[ints[0]] = ints[1];
                            Log.d("cross", " ** Fb U_TCROSS_ZH_BUTTON 1048 ints = " + ints[0] + "," + ints[1] + " intTCROSS =" + TheApplication.intTCROSS[ints[0]]);
                            JFloatLayout.updateTCROSS();
                        }
                        break;

                    case 1000: {
                        // A null or empty frame leaves mCarbus unchanged, yet the checks below
                        // still run against the previous ID.
                        if (ints != null && ints.length > 0) {
                            mCarbus = ints[0];
                            TheApplication.iCarbus = mCarbus;
                        }
                        // Each ID test below is independent, so one frame can change the button
                        // background, the cross flag, pilot mode and isRCRQ together.
                        if (mCarbus == 1311124 && TheApplication.mScreenButton1 != null) {
                            TheApplication.mScreenButton1.setBackgroundResource(R.drawable.floatview_bk_icon2);
                        }
                        if (mCarbus == 1310760) {
                            TheApplication.mShowTCROSS = true;
                        } else {
                            TheApplication.mShowTCROSS = false;
                        }
                        // Pilot mode re-initialises mLayout only when its state changes, so
                        // repeated ID frames do no work. Entering pilot mode also removes the
                        // screen button when the foreground activity's class name contains the
                        // checked package string.
                        if (mCarbus == 13959622) {
                            if (TheApplication.isPilotcar == false) {
                                TheApplication.isPilotcar = true;
                                if (TheApplication.mLayout != null) {
                                    TheApplication.mLayout.init(mContext);
                                }

                                String str = getCurrentActivityName(mContext);
                                if (str.contains("com.syu.canbus") && TheApplication.mScreenButton != null) {
                                    TheApplication.mScreenButton.remove();
                                }
                                Log.d("canbus", " 00 U_CANBUS_ID getCurrentActivityName = " + str);
                            }
                        } else {
                            if (TheApplication.isPilotcar == true) {
                                TheApplication.isPilotcar = false;
                                if (TheApplication.mLayout != null) {
                                    TheApplication.mLayout.init(mContext);
                                }
                            }

                        }

                        // isSP overrides the ID list and always forces isRCRQ false.
                        if (TheApplication.isSP == true) {
                            TheApplication.isRCRQ = false;
                        } else {
                            if (mCarbus == 197052
                                    || mCarbus == 721340
                                    || mCarbus == 852412
                                    || mCarbus == 1114556
                                    || mCarbus == 1180092
                                    || mCarbus == 1245628
                                    || mCarbus == 1311164
                                    || mCarbus == 1900988
                                    || mCarbus == 2752956
                                    || mCarbus == 3080636
                                    || mCarbus == 393662
                                    || mCarbus == 917950
                                    || mCarbus == 1704382
                                    || mCarbus == 1769918
                                    || mCarbus == 3408318
                                    || mCarbus == 3473854
                                    ){
                                TheApplication.isRCRQ = true;
                            } else {
                                TheApplication.isRCRQ = false;
                            }
                        }
                        Log.d("canbus", " 00 U_CANBUS_ID ID1 = 1245628 ID2 = 1311164 mCarbus = "+ mCarbus + " isRCRQ = " + TheApplication.isRCRQ);
                        // Refreshes the screen button with the app's airShow value once the flags
                        // above are settled.
                        if (TheApplication.mScreenButton != null) {
                            TheApplication.mScreenButton.updata(TheApplication.app.airShow);
                        }

                        break;
                    }

                    case 1018:
                        // A value of 1 means present; any other value counts as absent.
                        if (ints != null && ints.length > 0) {
                            boolean b = ints[0] == 1;
                            // When the hide-air property is 1, the flag is kept only in mHasAirTxz
                            // and mHasAir stays false, so the screen button is not updated here.
                            if (SystemProperties.getInt("persist.txz.set_hideair", 0) == 1) {
                                mHasAir = false;
                                mHasAirTxz = b;
                            } else if (mHasAir != b) {
                                mHasAir = b;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TheApplication.mScreenButton != null) {
                                            if (mHasAir == true) {
                                                // When air becomes present, configuration is saved
                                                // and Setting is refreshed unless the manufacturer
                                                // property is 25 or 53; the screen button is updated
                                                // in either case.
                                                int ID = SystemProperties.getInt("ro.build.fytmanufacturer", -1);
                                                if (ID == 25
                                                        || ID == 53) {
                                                } else {
                                                    TheApplication.app.saveConfiguration();
                                                    if (Setting.setting != null) {
                                                        Setting.setting.updata(mHasAir);
                                                    }
                                                }

                                            }
                                            TheApplication.mScreenButton.setAirExit(mHasAir);
                                            TheApplication.mScreenButton.updata(mHasAir);
                                        }
                                    }
                                }, 2000);

                            }
                        }
                        break;
                    case 126:
                        if (ints != null) {
                            if (ints.length >= 1) {
                                // Code 126 writes slot 22 of intPilotcar directly, outside the bit
                                // unpacking of code 1049.
                                TheApplication.intPilotcar[22] = ints[0];
                                Log.d("canbus", " 126  ints[0] = " + ints[0]);
                                JFloatLayout.updatePilotcar();
                            }
                        }
                        break;
                    case 1049:
                        if (ints != null) {
                            if (ints.length >= 2) {
                                // ints[0] selects the sub-frame. 13 only logs, and with fewer than
                                // six values it leaves the whole switch. 1 carries the speed in
                                // ints[1], and 4 carries a gear value in ints[1]; both of these
                                // rebroadcast the two stored values.
                                if (ints[0] == 13) {
                                    Log.d("canbus","丰田数据----13----"+ints.length);
                                    if (ints.length < 6) {
                                        break;
                                    }
                                } else if (ints[0] == 1) {
                                    iSpeed = ints[1];
                                    sendCanbusData();
                                } else if (ints[0] == 4) {
                                    // 1, 3 and 4 each select their own drawable; any other value,
                                    // including 0 and 2, falls back to float_speed_n.
                                    if (ints[1] == 1) {
                                        iRes = R.drawable.float_speed_d;
                                    } else if (ints[1] == 3) {
                                        iRes = R.drawable.float_speed_r;
                                    } else if (ints[1] == 4) {
                                        iRes = R.drawable.float_speed_p;
                                    } else {
                                        iRes = R.drawable.float_speed_n;
                                    }
                                    sendCanbusData();
                                }
                            }
                        }
                        // Pilot-assist frames need isPilotcar, at least five values and ints[0]
                        // equal to 23; ints[1] picks subtype 1, 2 or 3, and ints[2] onwards hold
                        // the data bytes.
                        if (TheApplication.isPilotcar) {
                            if (ints != null) {
                                if (ints.length >= 5) {

                                    if (ints[0] == 23) {
                                        if (ints[1] == 1) {
                                            // Compares the three data bytes with the last
                                            // subtype-1 frame and stores them if they differ; the
                                            // fields below are rewritten either way.
                                            if (pilotcarInts_1[0] == ints[2]
                                                    && pilotcarInts_1[1] == ints[3]
                                                    && pilotcarInts_1[2] == ints[4]) {
                                                pilotcarInts = false;
                                            } else {
                                                pilotcarInts_1[0] = ints[2];
                                                pilotcarInts_1[1] = ints[3];
                                                pilotcarInts_1[2] = ints[4];
                                                pilotcarInts = true;
                                            }

                                            // unpack the status bits of the three data bytes
                                            int tempLittle = ints[2] & 0xf;
                                            // Shifts bind tighter than &, so each line takes one
                                            // bit, as in (t >> 3) & 1. A low nibble of 0xB (1011)
                                            // gives slot 7 = 1, slot 10 = 1 and slot 19 = 11.
                                            TheApplication.intPilotcar[7] = (tempLittle) >> 3 & 1;
                                            TheApplication.intPilotcar[10] = tempLittle & 1;
                                            TheApplication.intPilotcar[19] = tempLittle & 0xf;

                                            tempLittle = ints[3] & 0xff;
                                            // Example: ints[3] = 0xA0 (1010 0000) gives slot 8 =
                                            // 1, slot 9 = 0, slot 15 = 1 and slot 11 = 0; bits 0
                                            // to 3 are not read.
                                            TheApplication.intPilotcar[8] = (tempLittle) >> 7 & 1;
                                            TheApplication.intPilotcar[9] = (tempLittle) >> 6 & 1;
                                            TheApplication.intPilotcar[15] = (tempLittle) >> 5 & 1;
                                            TheApplication.intPilotcar[11] = (tempLittle) >> 4 & 1;

                                            tempLittle = ints[4] & 0xff;
                                            TheApplication.intPilotcar[4] = (tempLittle) >> 7 & 1;
                                            TheApplication.intPilotcar[2] = (tempLittle) >> 6 & 1;
                                            // Slot 18 takes the two-bit field at bits 4 and 5, so
                                            // its range is 0 to 3. Example: 0xB6 (1011 0110) gives
                                            // slot 4 = 1, slot 2 = 0, slot 18 = 3, slot 3 = 0,
                                            // slot 5 = 1 and slot 1 = 1.
                                            TheApplication.intPilotcar[18] = (tempLittle) >> 4 & 3;
                                            TheApplication.intPilotcar[3] = (tempLittle) >> 3 & 1;
                                            TheApplication.intPilotcar[5] = (tempLittle) >> 2 & 1;
                                            TheApplication.intPilotcar[1] = (tempLittle) >> 1 & 1;
                                        }
                                        else if (ints[1] == 2 && ints.length >= 10) {
                                            // Subtype 2 needs at least ten values: bytes ints[2]
                                            // to ints[8] are compared with the stored seven, and
                                            // ints[9] is read below.
                                            if (pilotcarInts_2[0] == ints[2]
                                                    && pilotcarInts_2[1] == ints[3]
                                                    && pilotcarInts_2[2] == ints[4]
                                                    && pilotcarInts_2[3] == ints[5]
                                                    && pilotcarInts_2[4] == ints[6]
                                                    && pilotcarInts_2[5] == ints[7]
                                                    && pilotcarInts_2[6] == ints[8]) {
                                                pilotcarInts = false;
                                            } else {
                                                pilotcarInts_2[0] = ints[2];
                                                pilotcarInts_2[1] = ints[3];
                                                pilotcarInts_2[2] = ints[4];
                                                pilotcarInts_2[3] = ints[5];
                                                pilotcarInts_2[4] = ints[6];
                                                pilotcarInts_2[5] = ints[7];
                                                pilotcarInts_2[6] = ints[8];
                                                pilotcarInts = true;
                                            }

                                            // Slot 21 joins three bytes big-endian: 0x01, 0x02,
                                            // 0x03 gives 65536 + 512 + 3 = 66051. Slot 20 joins
                                            // two bytes and divides by 16 with truncation: 0x01,
                                            // 0x40 gives 320 / 16 = 20.
                                            TheApplication.intPilotcar[21] = (ints[2] & 0xff) * 65536 + (ints[3] & 0xff) * 256 + (ints[4] & 0xff);
                                            TheApplication.intPilotcar[20] = ((ints[5] & 0xff) * 256 + (ints[6] & 0xff)) / 16;

                                            int tempLittle = ints[9] & 0xff;
                                            // Slots 12 and 17 are 1 for a byte value from 1 to 29
                                            // and 0 for 0 or anything above 29.
                                            TheApplication.intPilotcar[12] = (tempLittle <= 29 && tempLittle > 0) ? 1 : 0;
                                            TheApplication.intPilotcar[17] = (tempLittle <= 29 && tempLittle > 0) ? 1 : 0;

                                        }
                                        else if (ints[1] == 3) {

                                            // Subtype 3 tracks a single data byte for change
                                            // detection.
                                            if (pilotcarInts_3[0] == ints[2]) {
                                                pilotcarInts = false;
                                            } else {
                                                pilotcarInts_3[0] = ints[2];

                                                pilotcarInts = true;
                                            }

                                            int tempLittle = ints[2] & 0xff;
                                            // Slots 16 and 14 flag membership in fixed value sets
                                            // (28 or 29, and 15, 16 or 22). Any non-zero value
                                            // sets slots 6 and 13 and clears slot 0, and zero does
                                            // the reverse.
                                            if (tempLittle == 28 || tempLittle == 29){
                                                TheApplication.intPilotcar[16] = 1;
                                            } else{
                                                TheApplication.intPilotcar[16] = 0;
                                            }
                                            if (tempLittle == 15 || tempLittle == 16 || tempLittle == 22) {
                                                TheApplication.intPilotcar[14] = 1;
                                            } else{
                                                TheApplication.intPilotcar[14] = 0;
                                            }
                                            if(tempLittle !=0){
                                                TheApplication.intPilotcar[0] = 0;
                                                TheApplication.intPilotcar[6] = 1;
                                                TheApplication.intPilotcar[13] = 1;
                                            }else{
                                                TheApplication.intPilotcar[0] = 1;
                                                TheApplication.intPilotcar[6] = 0;
                                                TheApplication.intPilotcar[13] = 0;
                                            }
                                        }

                                        // Runs for every subtype-23 frame, changed or not, so the
                                        // floating layout reflects the latest arrays.
                                        JFloatLayout.updatePilotcar();
                                        // show the pilot-assist layout when new data arrives
                                        if (TheApplication.isPilotcar) {
                                            // The window is added only for a changed frame, while
                                            // the layout is not loaded and not hidden through
                                            // isPilotcarHide.
                                            if (TheApplication.mLayout != null && pilotcarInts == true && TheApplication.mLayout.isLoad() == false && TheApplication.isPilotcarHide == false) {
                                                TheApplication.mLayout.addOnWindow();
                                            }

                                        }

                                    }
                                }
                            }
                        }
                        break;
                    default:

                        break;
                }
            }
        }, CANBUS_LOOK_CODE);

        // Module 0 listener; of its watched codes, only 43 is handled.
        tools.addRefreshLisenter(0, new Callback.OnRefreshLisenter() {

            @Override
            public void onRefresh(int updateCode, int[] ints, float[] floats, String[] strings) {
                switch (updateCode) {
                    case 43:
                    	// Null or empty frames are skipped before ints[0] is read.
                    	if (ints == null || ints.length == 0) {
                    		break;
                    	}
                		LogCatUtils.showString("====FinalMain.U_ARM_SLEEP_WAKEUP========="+ints[0]);
   						// 0 removes the screen button. 1 starts ButtonService through an explicit
   						// component and action, which is skipped when TheApplication.app is null.
   						// Other values do nothing.
   						if(ints[0]==0){
   							if(TheApplication.mScreenButton!=null){
   								TheApplication.mScreenButton.remove();
   							}
   						}else if(ints[0]==1){
   							LogCatUtils.showString("=====add view==========");
   							Intent service = new Intent();
   							service.setComponent(new ComponentName("com.belvetra.screenbutton", "com.belvetra.screenbutton.ButtonService"));
   							service.setAction("ButtonService");
   							if (TheApplication.app!=null) {
   								TheApplication.app.startService(service);
   							}
   						}
                    	break;
                    default:

                        break;
                }
            }
        }, MCU_LOOK_CODE);
    }

    /**
     * Last speed and gear icon. Both persist between frames, so a speed-only frame is sent with
     * the last gear icon and the other way round; iRes stays ic_pilotcar19 until a gear frame
     * arrives.
     */
    public int iSpeed = 0,
            iRes = R.drawable.ic_pilotcar19;

    //发送广播
    public void sendCanbusData() {
        // Local broadcast with the speed as text, a fixed km/h unit and the drawable id, sent
        // through LocalBroadcastManager so it stays inside this app's process.
        Intent intent1 = new Intent("UPDATE_FLOAT");
        intent1.putExtra("text1", iSpeed + "");
        intent1.putExtra("text2", "km/h");
        intent1.putExtra("imageRes", iRes);
        LocalBroadcastManager.getInstance(TheApplication.app).sendBroadcast(intent1);
    }

    /**
     * Returns the class name of the top activity of the first task from getRunningTasks(1).
     */
    public static String getCurrentActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        ComponentName topActivity = taskInfo.topActivity;
        return topActivity.getClassName();
    }

    /**
     * Exposes the RemoteTools built and bound in the constructor.
     */
    public RemoteTools getMcu() {
        return mTools;
    }

    public RemoteTools getCarInfo() {
        return mCar;
    }

    public void setmTvSytle(int style){
        mTvSytle = style;
    }

    public int getTvSytle(){
        return mTvSytle;
    }

    /**
     * Overwrites the static ID shared by all callers; the next code 1000 frame that carries data
     * replaces it again.
     */
    public void setCarbus(int id) {
        mCarbus = id;
    }

    public int getCarbus() {
        return mCarbus;
    }

    public void setDvrEnable(boolean enable) {
        mDvrEnable = enable;
    }

    public boolean isDvrEnable() {
        return mDvrEnable;
    }

    public void setIpodEnable(boolean enable) {
        mIpodEnable = enable;
    }

    public boolean isIpodEnable() {
        return mIpodEnable;
    }

    public void setShowCarInfo(boolean enable) {
        mShowCarInfo = enable;
    }

    public boolean isShowCarInfo() {
        return mShowCarInfo;
    }

    /**
     * Searches a fixed ID list linearly for mCarbus; the default -1 and any unlisted ID give
     * false.
     */
    public boolean hasCamera() {
        boolean show = false;
        int[] cams={
                131173,
                131215,
                131394,
                131396,
                131405,
        };
        for (int carbus : cams ) {
            if(carbus == mCarbus) {
                show = true;
                break;
            }
        }

        return show;
    }

}
