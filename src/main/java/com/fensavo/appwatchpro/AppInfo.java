/*
 * Immutable record of one installed app as listed on screen: display name, package, loaded icon
 * and its last-use time in epoch milliseconds.
 */
package com.fensavo.appwatchpro;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String appName;
    private String packageName;
    private Drawable icon;
    private long lastTimeUsed; // 0 = no recorded usage

    public AppInfo(String appName, String packageName, Drawable icon, long lastTimeUsed) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.lastTimeUsed = lastTimeUsed;
    }

    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    /**
     * The icon is an already loaded Drawable, which AppsAdapter hands to Glide rather than a
     * resource id.
     */
    public Drawable getIcon() { return icon; }
    public long getLastTimeUsed() { return lastTimeUsed; }
}
