package com.lannoro.vis.services.apcontrolservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.lannoro.vis.services.foregroundservice.ForegroundService;

import stubs.Device;

/**
 * Stand-in for the head unit's AP controller, a system service outside this project. For each
 * command of the SETTING_AP broadcast it changes the device's state as the system would under
 * Robolectric and sends the broadcasts that the system sends.
 */
public class ApControlService extends ForegroundService {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("data");
            switch (command == null ? "" : command) {
                case "open_ap":
                case "close_ap":
                    boolean open = command.equals("open_ap");
                    sendApState(open ? 12 : 10);
                    sendApState(open ? 13 : 11);
                    break;
                case "open_wifi":
                case "close_wifi":
                    boolean on = command.equals("open_wifi");
                    wifiManager().setWifiEnabled(on);
                    sendWifiState(on ? WifiManager.WIFI_STATE_ENABLING : WifiManager.WIFI_STATE_DISABLING);
                    sendWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
                    break;
                case "open_direct":
                    Intent direct = new Intent("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE");
                    boolean apOn = wifiManager().getWifiApState() == 13;
                    sendBroadcast(direct.putExtra("direct_state", apOn ? "failure" : "success"));
                    break;
                case "open_net":
                case "close_net":
                    NetworkInfo wifi = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    Device.setNetworks(wifi != null && wifi.isConnected(), command.equals("open_net"));
                    sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter("com.welvelia.terminal.apcontroller.SETTING_AP"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private WifiManager wifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }

    private void sendApState(int state) {
        Device.setApState(state);
        sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
    }

    private void sendWifiState(int state) {
        sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }
}
