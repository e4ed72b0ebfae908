/*
 * Plain holder for one app's fields. It is filled either from installed package data or from a
 * market JSON entry, and is later marked with its update status. Getters and setters do no
 * checking or copying.
 */
package com.welvelia.setting.data;

import android.graphics.drawable.Drawable;

/**
 * An app of the store: an installed one, or one that the market offers.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private String appVersionName;
    /**
     * Compared as a number against the market's versionCode to set the update status; the version
     * name plays no part in that comparison.
     */
    private int versionCode;
    /**
     * Set by getAppInfo from the package manager, whereas parse fills iconUrl instead.
     */
    private Drawable appIcon;
    private String iconUrl;
    /**
     * Holds the APK address taken from the market's apkUrl key; startDownBySelf downloads from it.
     */
    private String updateURL;
    /**
     * 1 update available, 2 not installed, 3 up to date; 0 before it is known.
     */
    private int update;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }
}
