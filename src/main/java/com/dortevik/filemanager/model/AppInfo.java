/*
 * Holds one installed application as AppListLoader reads it from PackageInfo. Every field is final
 * and set once in the constructor, so an instance never changes after the scan.
 */
package com.dortevik.filemanager.model;

import android.graphics.drawable.Drawable;

/**
 * An installed application as the application manager lists it.
 */
public class AppInfo {

    private final String name;
    private final String packageName;
    private final String versionName;
    /**
     * Milliseconds since the epoch, as PackageInfo gives it. DateUtils.formatDate takes seconds,
     * so this value must be divided by 1000 before it is passed there.
     */
    private final long lastUpdateTime;
    private final Drawable icon;
    /**
     * The path of the installed package file, taken from ApplicationInfo.sourceDir.
     */
    private final String apkPath;

    public AppInfo(String name, String packageName, String versionName, long lastUpdateTime, Drawable icon, String apkPath) {
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.lastUpdateTime = lastUpdateTime;
        this.icon = icon;
        this.apkPath = apkPath;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getApkPath() {
        return apkPath;
    }
}
