/*
 * Handles system broadcasts: each one first saves the application configuration. Boot completion
 * then starts ButtonService with ACTION_SERVIER_UP when Autostartup is set, and a locale change
 * calls getApps and refreshes an existing floating button.
 */
package com.belvetra.screenbutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvetra.utils.LogCatUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TheApplication mApp = (TheApplication) (context.getApplicationContext());
        // Runs for every broadcast delivered here, before the action is checked and outside the
        // try block.
        mApp.saveConfiguration();
        LogCatUtils.showString(intent.getAction());
        try {
            Intent mIntent = new Intent(TheApplication.app, ButtonService.class);
            mIntent.setAction(ButtonService.ACTION_SERVIER_UP);
            // A null action throws here and lands in the catch below, so nothing is started.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {//开机广播
                LogCatUtils.showString("===TheApplication.app.Autostartup" + TheApplication.app.Autostartup);
                if (TheApplication.app.Autostartup)
                   context.startService(mIntent);
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {//切换语言时
                mApp.getApps();
                if(TheApplication.mScreenButton!=null) {
                    TheApplication.mScreenButton.updata(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
