/*
 * Controls split-screen through hidden activity and window manager calls, some made through
 * Reflection. The public moveTaskToStack either opens a fixed app's main activity, when a docked
 * stack already exists, or picks a package to dock: the first multi-window candidate from the
 * recent tasks, or a fixed fallback package. Every delayed step runs on the main-thread Handler H.
 * startTask launches the app if no recent task matches, waits, and then moves the task into the
 * docked stack. startApps posts message 1, which opens the fixed activity only after a docking
 * request has set userSplitscreen and a docked stack is present.
 */
package com.belvetra.lsec;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.belvetra.utils.LogCatUtils;

import java.util.ArrayList;
import java.util.List;

public class SplitScreen {
    private Context mContext;
    /**
     * ActivityManager from the context, used to query recent and running tasks and to bring a task
     * to the front.
     */
    ActivityManager am = null;
    /**
     * Activity manager service interface; its hidden methods are called directly or through
     * Reflection.
     */
    IActivityManager mIam = null;
    WindowManager wm = null;
    DisplayManager dm = null;
    /**
     * Set when moveTaskToStack takes the docking path; message 1 clears it after acting once.
     */
    boolean userSplitscreen = false;

    SimpleTaskStackLisenter mlisenter = new SimpleTaskStackLisenter();
    public SplitScreen(Context context){
        mContext = context;
        am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);

        mIam = ActivityManager.getService();
    }

    /**
     * Main-Looper Handler, so posted steps run one after another on the main thread.
     */
    Handler H = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Acts only if a docked stack exists and docking was requested, then clears
                    // the flag, so a repeated startApps does nothing more.
                    if(inMultiWindowMode() && userSplitscreen){
                        moveTaskToStack("");
                        userSplitscreen = false;
                    }
                    break;
            }
        }
    };

    public void startApps(){
        H.sendEmptyMessage(1);
    }


    public boolean inMultiWindowMode(){
        // -1 is the starting value and is kept on a RemoteException, so a failed query counts as
        // not being in split mode.
        int dockedStackSide = -1;
        try {
            dockedStackSide = WindowManagerGlobal.getWindowManagerService().getDockedStackSide();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return dockedStackSide != -1;
    }

    public void swapDockAndFull(){
        try {
            // No arguments are passed, so the derived type array is null and the no-parameter
            // method is looked up.
            Reflection.invokeObj("android.app.IActivityManager", mIam, "swapDockedAndFullscreenStack");
            // 10 ms later, fixFullStack brings the task of the fullscreen stack's top package to
            // the front.
            H.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fixFullStack();
                }
            },10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * In split mode, this only opens the fixed app's activity and docks nothing. Otherwise it sets
     * userSplitscreen and takes the first entry of getDataForTask as the candidate.
     */
    public void moveTaskToStack(){
        if(inMultiWindowMode()){
            moveTaskToStack("");
        }else{
            userSplitscreen = true;
            List<ActivityManager.RecentTaskInfo> mSupportsSplitScreens = getDataForTask();
            ActivityManager.RunningTaskInfo taskInfo = getForegroundActivity();
            ComponentName componentName = null;
            if(taskInfo != null){
                componentName =  taskInfo.topActivity;
            }
            String taskPkgName = null;
            if(componentName != null){
                taskPkgName = componentName.getPackageName();
            }
            // taskPkgName is null whenever taskInfo is null, so that test must stay ahead of
            // taskInfo.supportsMultiWindow. Any listed case docks com.autonavi.amapauto
            // instead of a recent candidate.
            if(mSupportsSplitScreens.size() < 1
				|| taskPkgName == null
                || taskPkgName.contains("com.android.launcher")
				|| !taskInfo.supportsMultiWindow
				|| taskPkgName.contains("com.syu.apps")
                || taskPkgName.contains("com.android.systemui")
			){
              moveTaskToStack("com.autonavi.amapauto");
            }else{
                // Example: recent tasks A, launcher, B give the list [A, B], so A's package is the
                // one passed on.
                moveTaskToStack(mSupportsSplitScreens.get(0).topActivity.getPackageName());
            }
        }
    }
    /**
     * Runs two separate steps. A null pkg, or an empty pkg while the fixed app is installed, opens
     * that app's main activity in a new task. A non-empty installed pkg then gets startTask 50 ms
     * later with createMode 0 and stackid 3. An empty pkg with the app missing does nothing.
     */
    private void moveTaskToStack(final String pkg){
        if(pkg == null
				|| (pkg.isEmpty()
						&& checkApkExist("com.syu.apps")
						)
		){
            LogCatUtils.showString(" apps 存在");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.syu.apps","com.syu.apps.MainActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
        }

        if(pkg != null && pkg.length() > 0 && checkApkExist(pkg)){
            H.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTask(pkg,0,3);
                }
            },50);
        }
    }

    /**
     * Decides whether the package is installed from getPackageInfo; NameNotFoundException prints a
     * trace and returns false.
     */
    private boolean checkApkExist(String pkg){
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            packageInfo = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return packageInfo != null;
    }
    /**
     * Asks for one running task and returns it; the package name is looked up only for the log
     * line.
     */
    private ActivityManager.RunningTaskInfo getForegroundActivity()
    {
        String pkgNam  = null;
        ActivityManager.RunningTaskInfo mRuningTask = null;
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        if (tasks == null) {
            return null;
        }

        mRuningTask = tasks.get(0);
        if (mRuningTask == null) {
            return null;
        }
        pkgNam = mRuningTask.topActivity.getPackageName();
        LogCatUtils.showString("  pkgNam =  " + pkgNam);

        return mRuningTask;
    }
    /**
     * Scans up to 30 recent tasks in order and keeps the first task of each package that has a top
     * activity, supports multi-window and is neither launcher nor system UI. Later tasks of a
     * package already kept are dropped. Along the way, mRecentTaskInfo gets the last matching task
     * of the fixed apps package.
     */
    private List<ActivityManager.RecentTaskInfo>  getDataForTask() {
        List<ActivityManager.RecentTaskInfo> mInfos = new ArrayList<>();
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(30,0);
        List<String> mPkgs = new ArrayList<>();
        for (ActivityManager.RecentTaskInfo task : tasks) {
            if (task.topActivity != null){
                String p = task.topActivity.getPackageName();
                if (task.supportsMultiWindow && !p.contains("com.android.launcher") && !p.contains("com.android.systemui")){
                    if (!mPkgs.contains(p)){
                        mPkgs.add(p);
                        mInfos.add(task);
                    }
                    if (p.contains("com.syu.apps")){
                        mRecentTaskInfo = task;
                    }
                }
            }
        }

        return mInfos;
    }

    private ActivityManager.RecentTaskInfo mRecentTaskInfo;

    /**
     * If pkg already has a recent task, it is docked at once with delay 0. Otherwise the app is
     * launched and the lookup is retried after 800 ms so the new task can appear. If the retry
     * still finds nothing, nothing is docked.
     */
    void startTask(final String pkg,final int createMode,final int stackid){
        ActivityManager.RecentTaskInfo task = findTask(pkg);
        int delay =  task != null ? 0 : 800;
        if(delay > 0){
            startAppTask(pkg);
        }
        H.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager.RecentTaskInfo info;
                if(task != null){
                    info = task;
                }else{
                    info = findTask(pkg);
                }
                if(info != null){
                    moveTaskToDockedStack(info,createMode,stackid);
                }
            }
        },delay);
    }

    /**
     * Returns the first of up to 30 recent tasks whose top activity's package equals pkg exactly,
     * or null if none does; tasks without a top activity are skipped.
     */
    public ActivityManager.RecentTaskInfo findTask(String pkg){
        ActivityManager.RecentTaskInfo info = null;
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(30,0);
        for (ActivityManager.RecentTaskInfo task : tasks) {
            if (task.topActivity == null
				) {
                continue;
            }
            String spkg = task.topActivity.getPackageName();
            if (spkg.equals(pkg)) {
                info = task;
                break;
            }
        }
        return info;
    }
    /**
     * Returns false if the launch throws; a package with no launch intent gets a null intent, and
     * the exception from using it is caught here.
     */
    boolean  startAppTask(String pkg){
        boolean result = false;
        try {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
            mContext.startActivity(intent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Starts a recent task through startActivityFromRecents, with options set through Reflection:
     * dock create mode 1 and launch stack stackid.
     */
    void  spliteScreen(ActivityManager.RecentTaskInfo task,int createMode,int stackid){
        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            Reflection.invokeObj("android.app.ActivityOptions", options, "setDockCreateMode", new Class<?>[]{int.class}, 1);
            Reflection.invokeObj("android.app.ActivityOptions", options, "setLaunchStackId", new Class<?>[]{int.class}, stackid);
            mIam.startActivityFromRecents(task.id,options.toBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void  moveTaskToDockedStack(ActivityManager.RecentTaskInfo task,int createMode,int stackid){
        try {
            // The explicit primitive type array is needed because types derived from the boxed
            // arguments would not match this signature.
            Reflection.invokeObj("android.app.IActivityManager", mIam, "moveTaskToDockedStack",
                    new Class<?>[]{int.class, int.class, boolean.class, boolean.class, android.graphics.Rect.class}, task.id, createMode, true, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Brings the task matching the fullscreen stack's top activity to the front.
    void  fixFullStack(){
        try {
            // Reads the info of stack 1 and its public fields through reflection. Index i is used
            // for both taskNames and taskIds, and the loop stops at the first name that starts
            // with the top package; a top package p.app also matches a name that starts with
            // p.app2.
            Object stack = Reflection.invokeObj("android.app.IActivityManager", mIam, "getStackInfo", new Class<?>[]{int.class}, 1);
            if(stack != null && stack.getClass().getField("topActivity").get(stack) != null){
                ComponentName top = (ComponentName) stack.getClass().getField("topActivity").get(stack);
                String[] taskNames = (String[]) stack.getClass().getField("taskNames").get(stack);
                int size = taskNames.length;
                for(int i = 0;i<size;i++){
                    String name = taskNames[i];
                    if(name.startsWith(top.getPackageName())){
                        am.moveTaskToFront(((int[]) stack.getClass().getField("taskIds").get(stack))[i], 0);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
