package com.welvelia.setting.utils;

import android.os.Environment;

public class Common {
    /**
     * The folder where downloaded APKs are saved, ending in "/".
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/Download/";
    /**
     * The market server's address, ending in "/". The start and the tests point it at the stand-in.
     */
    public static String MARKET_URL = "http://localhost:8080/";
}
