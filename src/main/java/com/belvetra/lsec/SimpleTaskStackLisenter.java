/*
 * Task stack listener whose callbacks only log that they ran; a few also log the task id,
 * component, description or snapshot. No callback changes any state or calls into other code.
 * SplitScreen creates one as a field.
 */
package com.belvetra.lsec;

import android.app.ActivityManager;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.os.RemoteException;
import android.util.Log;

import com.belvetra.utils.LogCatUtils;

public class SimpleTaskStackLisenter extends TaskStackListener {
    @Override
    public void onTaskStackChanged() throws RemoteException {
        // The only callback that logs through LogCatUtils; all the others use android.util.Log at
        // error level with the tag "app".
        LogCatUtils.showString("===========>>> onTaskStackChanged");
    }

    @Override
    public void onActivityRequestedOrientationChanged(int taskId, int requestedOrientation) throws RemoteException {
        Log.e("app","===========>>> onActivityRequestedOrientationChanged");
    }

    @Override
    public void onTaskRemoved(int taskId) throws RemoteException {
        Log.e("app","===========>>> onTaskRemoved");
    }

    @Override
    public void onTaskMovedToFront(int taskId) throws RemoteException {
        // Logs only the id of the task that came to the front.
        Log.e("app","===========>>> onTaskMovedToFront arg0 = " + taskId);

    }

    @Override
    public void onActivityForcedResizable(String packageName, int taskId, int reason) throws RemoteException {
        Log.e("app","===========>>> onActivityForcedResizable");

    }

    public void onActivityDismissingDockedStack() throws RemoteException {
        Log.e("app","===========>>> onActivityDismissingDockedStack");
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) throws RemoteException {
        // Logs the id of the created task and its component.
        Log.e("app","===========>>> onTaskCreated taskid = " + taskId + "  component : " + componentName);
    }

    @Override
    public void onTaskDescriptionChanged(int taskId, ActivityManager.TaskDescription taskDescription) throws RemoteException {
        Log.e("app","===========>>> onTaskDescriptionChanged id = " + taskId + " arg1 = " + taskDescription);
    }

    public void onActivityPinned(String packageName, int userId, int taskId) throws RemoteException {
        Log.e("app","===========>>> onActivityPinned");
    }

    @Override
    public void onActivityUnpinned() throws RemoteException {
        Log.e("app","===========>>> onActivityUnpinned");
    }

    public void onPinnedActivityRestartAttempt(boolean clearedTask) throws RemoteException {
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

    public void onTaskSnapshotChanged(int taskId, android.window.TaskSnapshot snapshot) throws RemoteException {
        Log.e("app","===========>>> onTaskSnapshotChanged  id : " + taskId + "   arg1 : " +snapshot);
    }
}
