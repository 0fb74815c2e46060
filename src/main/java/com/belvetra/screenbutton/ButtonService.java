/*
 * Runs as a started service that turns intent actions into showing, hiding or rebuilding two
 * floating buttons held in TheApplication's static fields mScreenButton and mScreenButton1. The
 * state it shares with other code includes app.button_on (persisted by saveSetShow), neverHide and
 * Autostartup, the TheApplication flags isBackCar, is360Hide and isPilotcarHide, and this class's
 * static isOherHide. Most actions only touch a button that already exists, but the SetShow,
 * CanbusShow, START, SERVIER_UP and "ButtonService" actions can create one through showFloatBtn or
 * showFloatBtn1. Both creators attach listeners to the shared TheApplication.mLayout so the
 * buttons leave the screen while that layout is attached.
 */
package com.belvetra.screenbutton;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.belvetra.car.CarStatus;
import com.belvetra.utils.LogCatUtils;
import com.belvetra.view.JFloatLayout;
import com.belvetra.view.JFloatView;
import com.belvetra.view.JFloatView1;

import java.io.File;

public class ButtonService extends Service {

    /**
     * Actions matched against the start intent in onStartCommand; an intent whose action matches
     * none of them, other than the literal "ButtonService", changes nothing.
     */
    public static final String ACTION_START = "android.fyt.action.START";
    public static final String ACTION_HIDE = "android.fyt.action.HIDE";
    public static final String ACTION_SHOW = "android.fyt.action.SHOW";

    public static final String ACTION_SetHide = "android.fyt.screenbutton.SetHide";
    public static final String ACTION_SetShow = "android.fyt.screenbutton.SetShow";
    public static final String ACTION_CanbusHide = "android.fyt.screenbutton.CanbusHide";
    public static final String ACTION_CanbusShow = "android.fyt.screenbutton.CanbusShow";

    public static final String ACTION_SERVIER_UP = "android.fyt.action.BOOTUP";
    public static final String UPGRADE = "android.fyt.action.UPGRADE";

    public static final String ACTION_TXZAirHide = "android.fyt.screenbutton.txz.airhide";
    public static final String ACTION_TXZAirShow = "android.fyt.screenbutton.txz.airshow";
    public static final String ACTION_360HIDE = "android.fyt.action.360HIDE";
    public static final String ACTION_360SHOW = "android.fyt.action.360SHOW";
    public static final String ACTION_HelpShow = "android.fyt.screenbutton.HelpShow";
    private static final String TAG = "ButtonService";
    private static final boolean DEBUG = false;
    /**
     * Returned from onBind for every client; a plain Binder with no added methods.
     */
    public static final Binder BINDER = new Binder();
    /**
     * Static, so it keeps its value across service instances in the process: ACTION_HIDE sets it,
     * an ACTION_SHOW that finds a button clears it, and ACTION_360HIDE reads it to decide whether
     * to hide or only clear its flags.
     */
    private static boolean isOherHide=false;

    public int i;

    /**
     * Main-thread handler used only to delay showFloatBtn for the "ButtonService" action.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled in onCreate; every action branch reads it, which relies on Android calling onCreate
     * before onStartCommand.
     */
    private TheApplication app = null;
    Runnable ServerRun = new Runnable() {
        @Override
        public void run() {
           for(;;){
               try {
                   Thread.sleep(1000);
                   LogCatUtils.showString(" ** FloatBtn  action ----------- i = "+i);
                   i++;
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
           }
        }
    };

    @Override
    public void onCreate() {
        if (null == app) {
            app = (TheApplication) getApplication();
        }

        // A height of zero or less is ignored and the stored value is kept. A positive reading is
        // saved only when it differs: stored 0 and reading 48 stores 48 and calls
        // saveConfiguration, while a later reading of 48 saves nothing.
        int value = app.getStatusBarHeight();
        if (value > 0) {
            if (app.StatusBarHeight != value) {
                app.StatusBarHeight = value;
                app.saveConfiguration();
            }
        }
        i=0;
        Log.d("BUG", " *** ButtonService onCreate ");
        LogCatUtils.showString(" ****** FloatBtn  onCreate ******");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "ButtonService onDestroy");
        super.onDestroy();

    }

    /**
     * Writes button_on under key "button_on" in the private "screenbutton" preferences using
     * commit, which blocks until written. SetShow and SetHide call it right after changing the
     * flag.
     */
    public void saveSetShow() {
        SharedPreferences sharedPreferences = getSharedPreferences("screenbutton", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("button_on", app.button_on);
        editor.commit();
    }

    /**
     * Counts showFloatBtn and showFloatBtn1 calls together; it is only logged.
     */
    public int show_num = 0;

    /**
     * Dispatches on the intent action through one if-else chain, so at most one branch runs. enble
     * is never changed from true, so it never blocks a branch. A null intent, which the system may
     * pass when restarting the service, or a null or empty action skips everything and returns the
     * base Service result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       boolean  enble=true;
        if (DEBUG) {
            Log.i(TAG, "ButtonService onStartCommand enable:" + enble);
        }
        if (null != intent) {
            String action = intent.getAction();
            Log.d("show", " BS enble = " + enble + "    action = " + action);
            LogCatUtils.showString(" **--** FloatBtn  action -----------" + action + "  enble = " + enble);
            if (action != null && !action.isEmpty()) {
                // Needs button_on: with it false, a SHOW intent matches no later branch and is
                // ignored. Clearing isOherHide lets a later ACTION_360HIDE hide the button again.
                if (action.equals(ACTION_SHOW) && app.button_on) {
                    if (null != TheApplication.mScreenButton) {
                        isOherHide=false;
                        TheApplication.mScreenButton.addOnWindow();
                    }
                } else if (!app.neverHide && action.equals(ACTION_HIDE)) {
                    isOherHide=true;
                    if (null != TheApplication.mScreenButton) {
                        LogCatUtils.showString(" ** mScreenButton.remove  **  action = "+action);
                        TheApplication.mScreenButton.remove();

                    }
                } else if (action.equals(ACTION_TXZAirShow)) {
                    // The property is written before CarStatus and the button are updated. The
                    // button is updated only once showFloatBtn has created it.
                    SystemProperties.set("persist.txz.set_hideair", "0");
                    boolean hasAir = CarStatus.getInstance(app).isTxzmHasAir();
                    CarStatus.getInstance(app).setmHasAir(hasAir);
                    if (null != TheApplication.mScreenButton) {
                        TheApplication.mScreenButton.setAirExit(hasAir);
                        TheApplication.mScreenButton.updata(hasAir);
                    }
                } else if (action.equals(ACTION_TXZAirHide)) {
                    // Air hide: the property gets "1", and CarStatus and the button are forced to
                    // no air without reading isTxzmHasAir.
                    SystemProperties.set("persist.txz.set_hideair", "1");
                    CarStatus.getInstance(app).setmHasAir(false);
                    if (null != TheApplication.mScreenButton) {
                        TheApplication.mScreenButton.setAirExit(false);
                        TheApplication.mScreenButton.updata(false);
                    }
                } else if (action.equals(ACTION_SetShow)) {
                    Log.d("gdyfb", " ** 11 FB ButtonService ACTION_SetShow");
                    // button_on is set first because showFloatBtn and the layout detach listener
                    // only add the button while it is true. While isBackCar is set, the else path
                    // calls showFloatBtn, which creates the button if needed but does not add it.
                    app.button_on = true;
                    if (null != TheApplication.mScreenButton && !TheApplication.isBackCar) {
                        TheApplication.mScreenButton.addOnWindow();
                    } else {
                        showFloatBtn();
                    }
                    saveSetShow();

                } else if (action.equals(ACTION_SetHide)) {
                    Log.d("gdyfb", " ** 22 FB ButtonService ACTION_SetHide");
                    // Clearing button_on before remove also stops the layout detach listener from
                    // putting the button back later.
                    app.button_on = false;

                    if (null != TheApplication.mScreenButton) {
                        TheApplication.mScreenButton.remove();
                    }
                    saveSetShow();
                } else if (action.equals(ACTION_CanbusShow)) {
                    Log.d("fb", " ** 11 FB ACTION_CanbusShow");
                    // Unlike SetShow, this path adds an existing second button without checking
                    // button_on or isBackCar; only the creating path in showFloatBtn1 checks both.
                    if (null != TheApplication.mScreenButton1) {
                        TheApplication.mScreenButton1.addOnWindow();
                    } else {
                        showFloatBtn1();
                    }
                } else if (action.equals(ACTION_CanbusHide)) {
                    Log.d("fb", " ** 22 FB ACTION_CanbusHide");
                    // Only the second button is removed; button_on and the main button are
                    // untouched.
                    if (null != TheApplication.mScreenButton1) {
                        TheApplication.mScreenButton1.remove();
                    }

                } else if (action.equals(ACTION_HelpShow)) {
                    // Fixed path; when the file is missing nothing happens and no message is
                    // shown.
                    String str_file = "/oem/oem/help.pdf";
                    Log.d("bm", " ** 00 FloatButtom ButtonService str_file = " + str_file);
                    File file = new File(str_file);
                    if (file.exists()) {
                        Log.d("bm", " ** 11 FloatButtom ButtonService str_file = " + str_file);
                        openFile(file, "application/pdf");
                    }
                } else if (action.equals(ACTION_360SHOW) && app.button_on) {
                    // Re-adds the button only when an earlier ACTION_360HIDE left is360Hide true,
                    // and only while button_on is set, so a button hidden by SetHide stays hidden.
                    if (null != TheApplication.mScreenButton) {
                        if(TheApplication.is360Hide) {
                            TheApplication.is360Hide = false;
                            TheApplication.isPilotcarHide = false;
                            TheApplication.mScreenButton.addOnWindow();
                        }
                    }
                    Log.d("360", " ** ACTION_360SHOW");
                } else if (action.equals(ACTION_360HIDE)) {
                    // Honoured unless "never hide" (neverHide) is set, and always for a pilot car.
                    // If ACTION_HIDE already hid the button, the flags are cleared instead, so a
                    // later ACTION_360SHOW does not re-add it.
                    if (!app.neverHide||TheApplication.isPilotcar) {
                        if(!isOherHide) {
                            TheApplication.is360Hide = true;
                            TheApplication.isPilotcarHide = true;
                            if (null != TheApplication.mScreenButton) {
                                LogCatUtils.showString(" ** mScreenButton.remove  **  action = "+action);
                                TheApplication.mScreenButton.remove();
                            }
                        }else{
                            TheApplication.is360Hide = false;
                            TheApplication.isPilotcarHide = false;
                        }
                        Log.d("360", " ** ACTION_360HIDE is360Hide = " + TheApplication.is360Hide+" isOherHide = "+isOherHide);
                    }
                } else if (action.equals(ACTION_START)) {

                        // Creates and shows the button without checking Autostartup; showFloatBtn
                        // still requires button_on and no isBackCar before adding it.
                        showFloatBtn();

                } else if (action.equals(ACTION_SERVIER_UP)) {
                    Log.d("BUG", " ACTION_SERVIER_UP  TheApplication.app.Autostartup = "+TheApplication.app.Autostartup);
                    // BootReceiver sends this action only when Autostartup is set, and it is
                    // checked again here, so any other sender is held to the same rule.
                    if (TheApplication.app.Autostartup) {
                        showFloatBtn();
                    }

                } else if (action.equals(UPGRADE)) {

                    // Returns -1 instead of the base result only when a button existed and was
                    // removed; otherwise the chain ends and the base result is returned.
                    if (null != TheApplication.mScreenButton) {
                        TheApplication.mScreenButton.remove();
                        return -1;
                    }
                } else if(action.equals("ButtonService")) {
                    // Shows the button 500 ms later on the main thread when Autostartup is set.
                    // Each such intent posts its own delayed call, but a repeat finds the button
                    // already created and loaded and adds nothing.
                    if(app.Autostartup&&enble){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFloatBtn();
                            }
                        },500);
                    }

                }
            }
        }
        // The base Service returns START_STICKY unless in start compatibility mode, so after being
        // killed the service may be recreated with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts a viewer for the file from a non-activity context, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public void openFile(File file, String type) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Log.d("bm", " ** 11 FloatButtom openFile SDK_INT = " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q a content Uri is built through FileProvider; the authority string
            // must match a provider declared for this app.
            Uri contentUri = FileProvider.getUriForFile(app, "com.belvetra.screenbutton.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // setFlags replaces every flag set so far and keeps only the read and write grants, so
            // NEW_TASK is added again before startActivity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(contentUri, type);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            intent.setDataAndType(Uri.fromFile(file), type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            app.startActivity(intent);

        } catch (Exception e) {
            Log.d("bm", " ** openFile err " + e);
            Toast.makeText(app, "Unable to open PDF document", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        if (DEBUG) {
            Log.i(TAG, "ButtonService onLowMemory----------------");
        }
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }


    /**
     * Creates the main button once per process, since it is kept in a static field, and sizes it
     * BtnSize by BtnSize. It adds the button to the window only when it is not already loaded,
     * button_on is set and isBackCar is not.
     */
    private void showFloatBtn() {
        show_num++;
        LogCatUtils.showString(" ** showFloatBtn -----------  show_num = " + show_num);
        if (DEBUG) {
            Log.i(TAG, "showFloatBtn--------- ");
        }
            if (null == TheApplication.mScreenButton) {
                TheApplication.mScreenButton = new JFloatView(this);
                TheApplication.mScreenButton.setAutoPullOver(true);
                TheApplication.mScreenButton.setBackgroundResource(R.drawable.floatview_bk_icon);
                TheApplication.mScreenButton.setJFloatLayout(TheApplication.mLayout);
                Log.e(TAG, " " + app.BtnSize +" "+app.BtnAlpha);
                TheApplication.mScreenButton.initLayoutParams(app.BtnSize, app.BtnSize);
                // Listeners on the shared mLayout remove the buttons while the layout is attached
                // and restore them on detach when button_on is set and isBackCar is not.
                // showFloatBtn1 replaces them with listeners that do the same, so both buttons
                // follow the layout whichever was created last.
                TheApplication.mLayout.setOnAttacbLisenter(new JFloatLayout.OnAttachLisenter() {

                    @Override
                    public void onAttach() {
                        TheApplication.mScreenButton.remove();
                        if (null != TheApplication.mScreenButton1)
                            TheApplication.mScreenButton1.remove();
                    }
                });
                TheApplication.mLayout.setOnDetachedLisenter(new JFloatLayout.OnDetachedLisenter() {

                    @Override
                    public void onDetached() {

                        if (app.button_on && !TheApplication.isBackCar) {
                            TheApplication.mScreenButton.addOnWindow();
                            if (null != TheApplication.mScreenButton1)
                                TheApplication.mScreenButton1.addOnWindow();
                        }
                    }
                });

            }
            // isLoaded stops the same view from being added to the window twice when showFloatBtn
            // runs again.
            if (!TheApplication.mScreenButton.isLoaded()) {
                Log.e(TAG,"--------------addOnWindow");

                if (app.button_on && !TheApplication.isBackCar)
                    if (null != TheApplication.mScreenButton){
                        TheApplication.mScreenButton.addOnWindow();
                    }
            }
    }
    /**
     * Same steps as showFloatBtn for the second button, with a background chosen by the
     * CarStatus.mCarbus value.
     */
    private void showFloatBtn1() {
        show_num++;
        LogCatUtils.showString(" ** showFloatBtn -----------  show_num = " + show_num);
        if (DEBUG) {
            Log.i(TAG, "showFloatBtn1--------- ");
        }
            if (null == TheApplication.mScreenButton1) {
                TheApplication.mScreenButton1 = new JFloatView1(this);
                TheApplication.mScreenButton1.setAutoPullOver(true);
                // The value 1311124 selects floatview_bk_icon2; every other value gets
                // floatview_bk_icon1.
                if(CarStatus.mCarbus == 1311124){
                    TheApplication.mScreenButton1.setBackgroundResource(R.drawable.floatview_bk_icon2);
                }else
                    TheApplication.mScreenButton1.setBackgroundResource(R.drawable.floatview_bk_icon1);
                TheApplication.mScreenButton1.setJFloatLayout(TheApplication.mLayout);
                Log.e("fv1", " showFloatBtn1 " + app.BtnSize +" "+app.BtnAlpha);
                TheApplication.mScreenButton1.initLayoutParams(app.BtnSize, app.BtnSize);
                TheApplication.mLayout.setOnAttacbLisenter(new JFloatLayout.OnAttachLisenter() {

                    @Override
                    public void onAttach() {
                        TheApplication.mScreenButton1.remove();
                        if (null != TheApplication.mScreenButton)
                            TheApplication.mScreenButton.remove();
                    }
                });
                TheApplication.mLayout.setOnDetachedLisenter(new JFloatLayout.OnDetachedLisenter() {

                    @Override
                    public void onDetached() {

                        if (app.button_on && !TheApplication.isBackCar) {
                            TheApplication.mScreenButton1.addOnWindow();
                            if (null != TheApplication.mScreenButton)
                                TheApplication.mScreenButton.addOnWindow();
                        }
                    }
                });

            }
            if (!TheApplication.mScreenButton1.isLoaded()) {
                Log.e(TAG,"--------------addOnWindow");

                // The second button also needs button_on, so CanbusShow with button_on false
                // creates it without showing it.
                if (app.button_on && !TheApplication.isBackCar)
                    TheApplication.mScreenButton1.addOnWindow();

            }
    }
}
