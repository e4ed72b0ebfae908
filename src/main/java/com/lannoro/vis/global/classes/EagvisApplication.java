package com.lannoro.vis.global.classes;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * The application: gives the running instance, the kind of build and a toast from anywhere.
 */
public class EagvisApplication extends Application {
    private static EagvisApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static EagvisApplication getInstance() {
        return instance;
    }

    /**
     * "system" when installed as a system app, "user" otherwise.
     */
    public String getVersionType() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? "system" : "user";
    }

    public static void EagToast(String text, int duration) {
        Toast.makeText(instance, text, duration).show();
    }
}
