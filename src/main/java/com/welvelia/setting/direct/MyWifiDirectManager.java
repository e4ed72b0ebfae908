package com.welvelia.setting.direct;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Wi-Fi Direct facts of this device.
 */
public class MyWifiDirectManager {
    private final Activity activity;

    public MyWifiDirectManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * This device's Wi-Fi Direct name from the sticky this-device broadcast, or null while unknown.
     */
    public String getDirectName() {
        Intent intent = activity.registerReceiver(null, new IntentFilter(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION));
        if (intent == null) {
            return null;
        }
        WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        return device == null ? null : device.deviceName;
    }
}
