package com.belvetra.lsec;

import android.app.ActivityManager;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.os.RemoteException;
import android.util.Log;

import com.belvetra.utils.LogCatUtils;

/**
 * Every callback only writes a log line and changes no task or stack. Registering this listener
 * has no effect beyond logging.
 */
public class SimpleTaskStackLisenter extends TaskStackListener {
    @Override
    public void onTaskStackChanged() throws RemoteException {
        // This callback logs through LogCatUtils. The others log at error level under the tag
        // "app".
        LogCatUtils.showString("===========>>> onTaskStackChanged");
    }

    @Override
    public void onActivityRequestedOrientationChanged(int paramInt1, int paramInt2) throws RemoteException {
        Log.e("app","===========>>> onActivityRequestedOrientationChanged");
    }

    @Override
    public void onTaskRemoved(int i) throws RemoteException {
        Log.e("app","===========>>> onTaskRemoved");
    }

    @Override
    public void onTaskMovedToFront(int i) throws RemoteException {
        Log.e("app","===========>>> onTaskMovedToFront arg0 = " + i);

    }

    @Override
    public void onActivityForcedResizable(String packageName, int arg1, int arg2) throws RemoteException {
        Log.e("app","===========>>> onActivityForcedResizable");

    }

    public void onActivityDismissingDockedStack() throws RemoteException {
        Log.e("app","===========>>> onActivityDismissingDockedStack");
    }

    @Override
    public void onTaskCreated(int paramInt, ComponentName paramComponentName) throws RemoteException {
        Log.e("app","===========>>> onTaskCreated taskid = " + paramInt + "  component : " + paramComponentName);
    }

    @Override
    public void onTaskDescriptionChanged(int paramInt, ActivityManager.TaskDescription paramTaskDescription) throws RemoteException {
        Log.e("app","===========>>> onTaskDescriptionChanged id = " + paramInt + " arg1 = " + paramTaskDescription);
    }

    public void onActivityPinned(String paramString, int paramInt1, int paramInt2) throws RemoteException {
        Log.e("app","===========>>> onActivityPinned");
    }

    @Override
    public void onActivityUnpinned() throws RemoteException {
        Log.e("app","===========>>> onActivityUnpinned");
    }

    public void onPinnedActivityRestartAttempt(boolean paramBoolean) throws RemoteException {
        Log.e("app","===========>>> onPinnedActivityRestartAttempt");
    }

    public void onPinnedStackAnimationStarted() throws RemoteException {
        Log.e("app","===========>>> onPinnedStackAnimationStarted");
    }

    public void onPinnedStackAnimationEnded() throws RemoteException {
        Log.e("app","===========>>> onPinnedStackAnimationEnded");
    }

    @Override
    public void onActivityLaunchOnSecondaryDisplayFailed() throws RemoteException {
        Log.e("app","===========>>> onActivityLaunchOnSecondaryDisplayFailed");
    }

    public void onTaskSnapshotChanged(int paramInt, android.window.TaskSnapshot paramTaskSnapshot) throws RemoteException {
        Log.e("app","===========>>> onTaskSnapshotChanged  id : " + paramInt + "   arg1 : " +paramTaskSnapshot);
    }
}
