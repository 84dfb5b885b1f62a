/*
 * Describes one app entry in one of two forms, chosen by constructor. The installed-package form
 * has a label, a Drawable icon, an activity name and an installed flag. The built-in form has an
 * icon resource id and a Class to open. Fields the chosen constructor skips keep Java defaults
 * (null, 0, false), and every field is public, so callers can bypass the setters. The simple name
 * matches Android's android.content.pm.PackageInfo, so code that uses both must fully qualify one
 * of them.
 */
package com.quavidex.btxinsmart.bean;

import android.graphics.drawable.Drawable;

public class PackageInfo {
    public int icon;
    public Class<?> mClass;
    public String packageName;
    public String packageLabel;
    public Drawable packageIcon;
    public String packageActivity;
    public boolean isInstall;

    public PackageInfo(String packageName, String packageLabel,
                       Drawable packageIcon, String packageActivity, boolean isInstall) {
        super();
        this.packageName = packageName;
        this.packageLabel = packageLabel;
        this.packageIcon = packageIcon;
        this.packageActivity = packageActivity;
        this.isInstall = isInstall;
    }

    /**
     * Leaves packageLabel, packageIcon and packageActivity null and isInstall false.
     */
    public PackageInfo(String packageName, int id, Class<?> cls) {
        this.packageName = packageName;
        this.icon = id;
        this.mClass = cls;
    }

    @Override
    public String toString() {
        // icon and mClass are not printed, so the log line for a built-in entry shows mostly
        // nulls.
        return "packageInfo [packageName=" + packageName + ", packageLabel="
                + packageLabel + ", packageIcon=" + packageIcon
                + ", packageActivity=" + packageActivity + ", isInstall="
                + isInstall + "]";
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Class<?> getmClass() {
        return mClass;
    }

    public void setmClass(Class<?> mClass) {
        this.mClass = mClass;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public Drawable getPackageIcon() {
        return packageIcon;
    }

    public void setPackageIcon(Drawable packageIcon) {
        this.packageIcon = packageIcon;
    }

    public String getPackageActivity() {
        return packageActivity;
    }

    public void setPackageActivity(String packageActivity) {
        this.packageActivity = packageActivity;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

}
