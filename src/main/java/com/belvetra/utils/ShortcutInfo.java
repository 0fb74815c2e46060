/*
 * Holds one launchable app entry, filled in one of three ways. A ResolveInfo sets every field at
 * once. The setters can fill it, but the package and class must be set before setComponentName,
 * and setComponentName must come before setIntent and findIcon, since both read the component. An
 * icon and a title alone leave package, class, component and intent null.
 */
package com.belvetra.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One app entry: a launcher activity of the apps page, a slot stored in btn.db, or the apps page's
 * Back entry, which has no intent.
 */
public class ShortcutInfo {
    /**
     * Stays 0 unless setIndex is called; no constructor sets it.
     */
    private int index = 0;
    private String title = null;
    private String packageName = null;
    private String className = null;
    private String versionName = null;
    private Drawable icon = null;
    private Intent intent = null;
    private ComponentName componentName = null;

    public ShortcutInfo() {
    }

    /**
     * Reads label, icon and names from the resolved activity, then builds the component and the
     * launch intent in that order, since setIntent uses the component.
     */
    public ShortcutInfo(ResolveInfo info, Context context) {
        PackageManager pm = context.getPackageManager();
        title = info.loadLabel(pm).toString();
        packageName = info.activityInfo.packageName;
        className = info.activityInfo.name;
        icon = info.loadIcon(pm);
        try {
            // If the package cannot be found the error is printed and versionName stays null;
            // every other field is still set.
            versionName = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setComponentName();
        setIntent();
    }

    /**
     * Fits an entry with no app behind it: getIntent and getComponentName return null for it.
     */
    public ShortcutInfo(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setComponentName() {
        // Builds a new component from the current packageName and className, so it must be called
        // again after either setter changes them; setIntent does not rebuild it.
        componentName = new ComponentName(packageName, className);
    }

    /** The launch intent of the component; NEW_TASK because it is started from the application. */
    public void setIntent() {
        // If this runs before setComponentName, the intent gets a null component and names no
        // activity.
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** The component's icon, or the system's default one when the app is gone. */
    public void findIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getActivityIcon(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = pm.getDefaultActivityIcon();
        }
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getPackagName() {
        return packageName;
    }

    public String getClazzName() {
        return className;
    }

    public String getVersionName() {
        return versionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
