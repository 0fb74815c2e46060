/*
 * Sets up process-wide state for a floating screen button. At startup it reads the display size
 * and system properties into static flags, loads saved settings from the "screenbutton"
 * preferences, builds the launcher app list on a background task, and registers broadcast
 * receivers. The receivers then keep that state current: package changes rebuild the app list,
 * screen on and off are passed to ButtonService, configuration changes refresh ScreenButton's
 * display offsets, and a status-bar broadcast toggles FloatingBox. Other classes read the public
 * static fields, and reach the instance through app, which only onCreate sets. saveConfiguration
 * writes back the same keys that getConfiguration reads.
 */
package com.belvetra.screenbutton;

import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.belvetra.car.CarStatus;
import com.belvetra.car.FloatSpeedService;
import com.belvetra.log.LogScreen;
import com.belvetra.screenbutton.db.BTNDataBase;
import com.belvetra.utils.BroadcastRegister;
import com.belvetra.utils.CrashHandler;
import com.belvetra.utils.LogCatUtils;
import com.belvetra.utils.ShortcutInfo;
import com.belvetra.view.FloatingBox;
import com.belvetra.view.JFloatLayout;
import com.belvetra.view.JFloatView;
import com.belvetra.view.JFloatView1;
import com.belvetra.view.ScreenButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TheApplication extends Application {
    private static final String TAG = "TheApplication";
    /**
     * Set in onCreate and null until then, so MyToast and the status-bar receiver depend on
     * onCreate having run.
     */
    public static TheApplication app = null;
    public static JFloatView mScreenButton = null;
    public static JFloatView1 mScreenButton1 = null;
    public static JFloatLayout mLayout = null;
    public static FloatingBox floatingBox = null;
    public static boolean is360Hide = false;
    /**
     * Not final: onCreate raises it to 95 or 120 on large displays before getConfiguration uses it
     * as the BtnSize default.
     */
    public static int BUTTON_DEFAULT_SIZE = 80;
    public static final int BUTTON_DEFAULT_ALPHA = 80;
    public static final int MAX_ALPHA = 230;
    public static int CUSTOMER_ID = 0;
    public static String PLATFORM_ID = "";//if  "6025", delete apps
    public static boolean is_SP = false;//panel is mounted rotated by 90 or 270 degrees
    public static boolean is_HideAir = false;
    public static boolean is_HideBtn = false;

    public static boolean mShowTCROSS = false;
    public static boolean isPilotcar = false;
    public static boolean isPilotcarHide = true;
    public static boolean isRCRQ = false;//倒车影像
    public static boolean isRCRQ_POWER = false;//倒车影像
    public static int iCarbus = -1;
    public static int ircrq_wd = -2;
    public static int ircrq_fl = 0;
    public static int ircrq_fx = 0;
    public static int[] intTCROSS = new int[4];
    public static int[] intPilotcar = new int[24];
    public static int x_move = 0;
    public static boolean isBackCar = false;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1001;
    public static boolean isSP = false;

    private String SHOW = "android.fyt.action.SHOW";
    private String HIDE = "android.fyt.action.HIDE";
    private String SHOW360 = "android.fyt.action.360SHOW";
    private String HIDE360 = "android.fyt.action.360HIDE";
    public int mCurrentBus = 0;
    public boolean firstRun = true;
    public boolean button_on = true;
    public boolean neverHide = false;
    public boolean Autostartup = true;
    public boolean airShow = true;
    public boolean speedShow = true;
    /**
     * Holds persist.carfloat.show. The default of 255 leaves speedShow false and keeps
     * FloatSpeedService from starting, since onCreate starts it only for values up to 1.
     */
    public int iSpeedShow = 255;
    public int indexSize = 53;
    public int indexAlpha = 53;
    public int BtnSize = 0;
    public int BtnAlpha = 0;
    public int StatusBarHeight = 0;
    public boolean isWifi = false;
    /**
     * Registered twice in onCreate, once with the package data scheme and once without, so it
     * receives both package broadcasts and plain ones.
     */
    private AppWatcher mAppWatcher = new AppWatcher();
    /**
     * Null until getApps first runs; both the builder and the accessor guard it with the instance
     * lock.
     */
    private ArrayList<ShortcutInfo> mApps;
    public BTNDataBase btnDataBase = null;
    private boolean mSplitscreen = false;
    final Handler handler = new Handler();
    Boolean isHide_p = false;
    Boolean isNavi_p = false;


    public boolean ismSplitscreen() {
        return mSplitscreen;
    }

    public void setmSplitscreen(boolean mSplitscreen) {
        this.mSplitscreen = mSplitscreen;
    }

    public void MyToast(String msg) {
        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Packs both display sides into one int as height*10000+width. A 600x1024 display gives
     * 6001024, and the width comes back as the value modulo 10000 while it stays below 10000.
     */
    public int getWindowWH() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int WMHeight = wm.getDefaultDisplay().getHeight();
        int WMWidth = wm.getDefaultDisplay().getWidth();
        return (WMHeight*10000+WMWidth);
    }

    @Override
    public void onCreate() {
        CrashHandler.getInstance(getApplicationContext());
        LogScreen.mContext = getApplicationContext();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int WMHeight = wm.getDefaultDisplay().getHeight();
        int WMWidth = wm.getDefaultDisplay().getWidth();

        // A display with either side at least 1920 gets a larger default button: 120 when both
        // sides exceed 800, as for 1920x1080, otherwise 95, as for 1920x720. Smaller displays keep
        // 80.
        if (WMHeight>=1920||WMWidth>=1920){
            if (WMHeight>800&&WMWidth>800)
                BUTTON_DEFAULT_SIZE=120;
            else BUTTON_DEFAULT_SIZE=95;
        }

        // True when the display is taller than it is wide, taken from the current display size
        // rather than from the hardware rotation property used for is_SP.
        isSP =(WMHeight>WMWidth);

        iSpeedShow = SystemProperties.getInt("persist.carfloat.show",255);
        speedShow = (iSpeedShow==1);
        Log.d("speed", " 00 TheApp iSpeedShow = "+iSpeedShow+" speedShow = "+speedShow);

        x_move = SystemProperties.getInt("ro.floatbtn.x_move", 0);
        // A left-side navigation bar overrides the property with a ninth of the width, e.g. 213 on
        // a 1920-wide display after integer division.
        if (SystemProperties.getBoolean("persist.lsec.leftNavi", false)) {
            x_move = WMWidth / 9;
        }

        // Must be set before getConfiguration runs, because it checks CUSTOMER_ID when loading
        // airShow.
        CUSTOMER_ID=SystemProperties.getInt("ro.build.fytmanufacturer", 0);
        PLATFORM_ID=SystemProperties.get("sys.fyt.platform", "5009");
        LogCatUtils.showString(" ****** FloatBtn ****** TheApplication onCreate PLATFORM_ID = "+PLATFORM_ID );

        is_SP =(SystemProperties.getInt("ro.sf.hwrotation", 0)==90||SystemProperties.getInt("ro.sf.hwrotation", 0)==270);
        is_HideAir = (SystemProperties.getInt("ro.fyt.screenbtn_hideair", 0) == 1);
        is_HideBtn = (SystemProperties.getInt("ro.fyt.screenbtn_hidebtn", 0) == 1);
        mSplitscreen = false;

        Log.d("gdy", "app CUSTOMER_ID = "+CUSTOMER_ID+" WMHeight = "+WMHeight+" is_SP = "+is_SP+" WMWidth = "+WMWidth+" PLATFORM_ID = "+PLATFORM_ID+"  mSplitscreen = "+mSplitscreen+" isSP = "+isSP);

        // Posted to the main looper, so CarStatus is created after onCreate returns instead of
        // during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                CarStatus.getInstance(getApplicationContext());
            }
        });

        // Substring check, so any property value containing "true" counts; getApps then skips the
        // package it names.
        isWifi=(SystemProperties.get("persist.modem.disable", "false").indexOf("true")!=-1);

        // Assigned before JFloatLayout is built from it.
        app = this;

        mLayout = new JFloatLayout(app);
        // Runs after BUTTON_DEFAULT_SIZE and CUSTOMER_ID are set above, since both feed the
        // defaults it loads.
        getConfiguration();

        // The launcher query runs off the main thread. getApps stores its result in mApps, so the
        // task itself returns null.
        new AsyncTask<String, Integer, List<ShortcutInfo>>() {
            @Override
            protected List<ShortcutInfo> doInBackground(String... arg0) {
                getApps();
                return null;
            }
        }.execute("");
        btnDataBase = new BTNDataBase(TheApplication.this);

        Log.d("ycc", " 00 addAction addAction  setTopAppHidesStatusBar ");
        IntentFilter filter = new IntentFilter();
        filter.addAction("setTopAppHidesStatusBar");
        // Only this action reaches mReceiver. mAppWatcher's filter below also lists it, but
        // AppWatcher has no branch for it.
        BroadcastRegister.registerExported(TheApplication.this, mReceiver, filter);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        mFilter.addAction(SHOW);
        mFilter.addAction(HIDE);
        mFilter.addAction(SHOW360);
        mFilter.addAction(HIDE360);
        mFilter.addAction("android.fyt.screenbutton.SetShow");
        mFilter.addAction("android.fyt.screenbutton.SetHide");
        mFilter.addAction("android.fyt.screenbutton.txz.airshow");
        mFilter.addAction("android.fyt.screenbutton.txz.airhide");
        mFilter.addAction("android.fyt.screenbutton.CanbusShow");
        mFilter.addAction("android.fyt.screenbutton.CanbusHide");
        mFilter.addAction("android.fyt.screenbutton.HelpShow");

        mFilter.addAction("setTopAppHidesStatusBar");
        BroadcastRegister.registerExported(TheApplication.this, mAppWatcher, mFilter);
        // Package broadcasts carry a package: URI, and a filter with a data scheme matches no
        // intent without data, so they get a filter of their own.
        IntentFilter pkgFilter = new IntentFilter(mFilter);
        pkgFilter.addDataScheme("package");
        BroadcastRegister.registerExported(TheApplication.this, mAppWatcher, pkgFilter);
        // Starts the speed overlay for property values 0 or 1, or any negative value; only 1 also
        // sets speedShow.
        if( iSpeedShow <= 1) {
            Log.d("car", " 00  startService FloatSpeedService");
            startService(new Intent(this, FloatSpeedService.class));
        }

        super.onCreate();
    }

    /**
     * Picks the package with the latest last-used time among usage stats from the last 30 seconds,
     * and returns null when the query yields nothing. Stats with equal timestamps share one
     * TreeMap key, so only the last one put survives.
     */
    public String getForegroundAppPackage(Context context) {
        String topPackageName = null;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);//"usagestats"
        long time = System.currentTimeMillis();
        // We get usage stats for the last 30 seconds
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 30, time);
        // Sort the stats by the last time used
        if (stats != null && !stats.isEmpty()) {
            TreeMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }
        return topPackageName;
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ycc", " 00 BroadcastReceiver setTopAppHidesStatusBar  action = "+action);
            if ("setTopAppHidesStatusBar".equals(action)) {
                // A missing extra reads as false, which shows the layer.
                boolean val=intent.getBooleanExtra("hidesStatusBar", false);
                // The foreground package is only logged; it does not affect the result.
                String topPackage= getForegroundAppPackage(app);
                Log.d("ycc", " 11 BroadcastReceiver setTopAppHidesStatusBar  val = "+val+" topPackage = "+topPackage);
                if(isRCRQ)FloatingBox.hideRcrq(val);//更新背景层显示或隐藏
            }
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        // Stops the service and drops the static button views and the receiver before saving and
        // ending the process.
        stopService(new Intent(this, ButtonService.class));
        if (mScreenButton != null) {
            mScreenButton = null;
        }
        if (mScreenButton1 != null) {
            mScreenButton1 = null;
        }
        unregisterReceiver(mAppWatcher);
        // saveConfiguration uses commit, which writes synchronously, so settings reach storage
        // before killProcess below ends the process.
        saveConfiguration();
        super.onLowMemory();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void getConfiguration() {
        SharedPreferences preferences = getSharedPreferences("screenbutton", MODE_PRIVATE);
        // Each setting takes a system property as its default, and a stored preference then
        // overrides it. For example, with ro.fyt.screenbtn_show unset the default is on, but a
        // stored false still wins.
        button_on = (SystemProperties.getInt("ro.fyt.screenbtn_show", 1) == 1);
        button_on = preferences.getBoolean("button_on", button_on);
        Autostartup=(SystemProperties.getInt("ro.build.fytisbootopen",1)==1) ;
        Autostartup = preferences.getBoolean("Autostartup", Autostartup);
        // Reads the key exactly as saveConfiguration spells it.
        neverHide = preferences.getBoolean("nerver_hide", neverHide);
        Log.d("auto","Autostartup = "+Autostartup+"   ro.build.fytisbootopen = "+SystemProperties.getInt("ro.build.fytisbootopen",1));

        BtnSize = preferences.getInt("BtnSize", BUTTON_DEFAULT_SIZE);
        BtnAlpha = preferences.getInt("BtnAlpha", BUTTON_DEFAULT_ALPHA);
        StatusBarHeight = preferences.getInt("StatusBarHeight", StatusBarHeight);
        indexSize = preferences.getInt("indexSize", indexSize);
        indexAlpha = preferences.getInt("indexAlpha", indexAlpha);
        // For these two customer ids airShow keeps its in-memory value and ignores the stored one.
        if (CUSTOMER_ID != 53 && CUSTOMER_ID != 41) {
            airShow = preferences.getBoolean("airShow", airShow);
        }

        // Applied last, so the hide property overrides any stored preference.
        if (is_HideAir) {
            airShow = false;
        }

        Log.i(TAG, "StatusBarHeight" + StatusBarHeight);
    }

    public void saveConfiguration() {
        SharedPreferences preferences = getSharedPreferences("screenbutton", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("button_on", button_on);
        editor.putBoolean("Autostartup", Autostartup);
        Log.d("auto"," ** saveConfiguration **");
        // Key is spelled "nerver_hide"; renaming it would orphan values already stored.
        editor.putBoolean("nerver_hide", neverHide);

        editor.putInt("BtnSize", BtnSize);
        editor.putInt("BtnAlpha", BtnAlpha);
        Log.i(TAG, "BtnSize " + BtnSize + " BtnAlpha " + BtnAlpha);
        editor.putInt("StatusBarHeight", StatusBarHeight);
        editor.putInt("indexSize", indexSize);
        editor.putInt("indexAlpha", indexAlpha);

        editor.putBoolean("airShow", airShow);
        editor.commit();
    }

    public int getStatusBarHeight() {
        int height = 0;
        try {
            // Reads the platform's internal dimension resource id by reflection and resolves it to
            // pixels; on any failure it logs and returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            height = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            Log.e(TAG, "get status bar height fail");
            e1.printStackTrace();
        }
        return height;
    }

    /**
     * Returns the same list that getApps clears and refills, or null before the first build.
     * Because it holds the same lock, a call waits for any rebuild in progress.
     */
    public synchronized List<ShortcutInfo> getAppsList() {
        return mApps;
    }

    /**
     * Synchronized because it runs both on the background task and on the main thread from package
     * broadcasts.
     */
    public synchronized void getApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = getPackageManager();
        // 得到Launcher的所有Activity
        List<ResolveInfo> apps = packageManager.queryIntentActivities(
                mainIntent, 0);

        // A null query result leaves the previous list untouched.
        if (apps != null) {
            if (mApps == null) {
                mApps = new ArrayList<ShortcutInfo>();
            }
            mApps.clear();

            for (ResolveInfo res : apps) {
                String pkgName = res.activityInfo.packageName;
                // Skips packages by substring match: one package when isWifi is set, and settings
                // packages on platform 6025.
                if(isWifi&&(pkgName.indexOf("com.mirrtalk.app")!=-1))continue;
                if ( (PLATFORM_ID.equals("6025"))&&(pkgName.indexOf("com.android.settings")!=-1))continue;
                ShortcutInfo info = new ShortcutInfo(res,getApplicationContext());
                mApps.add(info);
            }
        }
    }

    class AppWatcher extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ycc", " BroadcastReceiver onReceive  action = "+action);
            // Each of the three package actions rebuilds the whole list rather than updating only
            // the changed entry.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)){
                getApps();
            }else if(action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on and off are passed to the service as start intents with these actions,
                // resolved within this package.
                startService(new Intent(ButtonService.ACTION_START).setPackage(getPackageName()));
            }else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off sends ACTION_HIDE to the same service, resolved within this package.
                startService(new Intent(ButtonService.ACTION_HIDE).setPackage(getPackageName()));
            }else if(action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    // Reads through ScreenButton's static WindowManager, which must already be set
                    // when a configuration broadcast arrives.
                    ScreenButton.Voffset = ScreenButton.mWindowManager.getDefaultDisplay().getHeight();
                    ScreenButton.Hoffset = ScreenButton.mWindowManager.getDefaultDisplay().getWidth();
                Log.d("gdyy"," BroadcastReceiver Voffset = "+ScreenButton.Voffset+"  Hoffset = "+ScreenButton.Hoffset);
            }
        }
    }

    private class orientationReciver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
