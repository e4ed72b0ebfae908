/*
 * Presents four switches for hotspot, Wi-Fi Direct, Wi-Fi and mobile data. Each user toggle
 * becomes a broadcast carrying an open or close command, and this class does not change the radios
 * itself. System broadcasts for Wi-Fi state, hotspot state and connectivity, plus a direct-state
 * broadcast, come back through two receivers. These receivers set the switches with the
 * two-argument setChecked and update the name and status labels. The receivers are registered in
 * onCreate and unregistered in onDestroy, and they use views bound in onCreateView. The name shown
 * for hotspot or Direct ends with the last two characters of a MAC address, which is read from the
 * wlan0 address file and kept in shared preferences.
 */
package com.welvelia.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.setting.direct.MyWifiDirectManager;
import com.welvelia.setting.utils.WifiApManager;
import com.welvelia.settings.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

/**
 * Switches for hotspot, Wi-Fi Direct, Wi-Fi and mobile data.
 */
public class FragmentSwitch extends Fragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = FragmentSwitch.class.getSimpleName();
    private SwitchButton switchAP;
    private SwitchButton switchDirect;
    private SwitchButton switchWIFI;
    private SwitchButton switchNetwork;
    /**
     * Registered in onCreate for Wi-Fi, hotspot and connectivity changes.
     */
    private WifiEnableReceiver wifiEnableReceiver;
    /**
     * Registered in onCreate for the direct-state action only.
     */
    private ApControlServiceReceiver apControlServiceReceiver;
    /**
     * Used once, in onCreateView, to set the initial hotspot switch state.
     */
    private WifiApManager wifiApManagerWx;
    private TextView tvApName;
    private TextView tvDirectName;
    private TextView tvOpenWifi;
    private TextView tvTip;
    /**
     * Assigned in onCreateView and read by getWifiApState through reflection, so hotspot checks
     * work only after the view is created.
     */
    private WifiManager wifiManager;

    private MyWifiDirectManager myWifiDirectManager;

    public FragmentSwitch() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because onCreateView reads its state right
        // after inflating.
        wifiApManagerWx = new WifiApManager(getContext());
        // Reapplies the hidden flag written by onSaveInstanceState, so a recreated fragment keeps
        // the visibility it had before.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("hidden");
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (isHidden) {
                fragmentTransaction.hide(this);
            } else {
                fragmentTransaction.show(this);
            }
            fragmentTransaction.commit();
        }
        wifiEnableReceiver = new WifiEnableReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Hotspot state changes are matched as a literal action string and handled in
        // WifiEnableReceiver's second branch.
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the context, not the view, so updates arrive for the fragment's whole life
        // until onDestroy.
        getContext().registerReceiver(wifiEnableReceiver, intentFilter);

        apControlServiceReceiver = new ApControlServiceReceiver();
        IntentFilter apControlFilter = new IntentFilter();
        // Reports the result of an open_direct command, handled by ApControlServiceReceiver.
        apControlFilter.addAction("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE");
        getContext().registerReceiver(apControlServiceReceiver, apControlFilter);


    }


    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_switch_yxsettings, container, false);
        switchAP = (SwitchButton) view.findViewById(R.id.switch_ap);
        switchDirect = (SwitchButton) view.findViewById(R.id.switch_direct);
        switchWIFI = (SwitchButton) view.findViewById(R.id.switch_wifi);
        switchNetwork = (SwitchButton) view.findViewById(R.id.switch_network);
        // This runs before the listeners are attached below, so this first state does not pass
        // through onCheckedChanged.
        if (wifiApManagerWx.getWifiApState() == WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED) {
            switchAP.setChecked(true);
        } else {
            switchAP.setChecked(false);
        }
        tvApName = (TextView) view.findViewById(R.id.tv_ap_name);
        tvDirectName = (TextView) view.findViewById(R.id.tv_direct_name);
        tvOpenWifi = (TextView) view.findViewById(R.id.tv_wifi);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);

        // 监听开关的开启和关闭
        switchAP.setOnCheckedChangeListener(this);
        switchDirect.setOnCheckedChangeListener(this);
        switchWIFI.setOnCheckedChangeListener(this);
        tvOpenWifi.setOnClickListener(this);
        switchNetwork.setOnCheckedChangeListener(this);
        // Mobile data shows as on only when the active network is mobile, as getMobileDataState
        // decides.
        switchNetwork.setChecked(getMobileDataState());

        myWifiDirectManager = new MyWifiDirectManager(getActivity());
        // Must be set before isWifiApEnabled below, because getWifiApState invokes its method on
        // this manager.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否已连接
        if (isWiFiActive()) {
            switchWIFI.setChecked(true, false);
            switchDirect.setChecked(true, false);
            setName("direct");
        }
        if (isWifiApEnabled()) {
            switchAP.setChecked(true);
            setName("ap");
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only tvOpenWifi uses this listener, so a tap on it opens the system Wi-Fi settings
        // screen.
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(wifiEnableReceiver);
        getContext().unregisterReceiver(apControlServiceReceiver);
    }

    /**
     * Shows one name label and hides the other, then writes the tip. The name ends with the last
     * two characters of the saved value. For example, "aa:bb:cc:dd:ee:ff" gives "Eagvis-ff" or
     * "Eagvis-Direct-ff". The saved value must be at least two characters long. An empty value
     * only hides the other label, and name stays "".
     */
    private void setName(String type) {
        String name = "";
        String mac = getSavedMac();
        if ("ap".equals(type)) {
            tvDirectName.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mac)) {
                name = "Eagvis-" + mac.substring(mac.length() - 2, mac.length());
                tvApName.setText(name);
                tvApName.setVisibility(View.VISIBLE);
            }
        } else {
            tvApName.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mac)) {
                name = "Eagvis-Direct-" + mac.substring(mac.length() - 2, mac.length());
                tvDirectName.setText(name);
                tvDirectName.setVisibility(View.VISIBLE);
            }
        }
        // The tip is always rewritten. When no name was built, it ends with a space before the
        // period.
        String text = "手机互联:客户端“鹰信派”，连接 " + name + ".";
        tvTip.setText(text);
    }

    public String getSavedMac() {
        // The preferences file is named after the package and holds only the mac_address key that
        // saveMac writes.
        SharedPreferences wxConfig = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Returns "00" until a MAC has been saved, so setName then builds a name ending in "00".
        return wxConfig.getString("mac_address", "00");
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Dispatches by view id, so each of the four switches maps to exactly one command method.
        int id = view.getId();
        if (id == R.id.switch_ap) {
            wifiHot(isChecked);
        } else if (id == R.id.switch_direct) {
            wifiDirect(isChecked);
        } else if (id == R.id.switch_wifi) {
            WIFISwitch(isChecked);
        } else if (id == R.id.switch_network) {
            openMobileData(isChecked);
        }
        // The tip only describes the hotspot or Direct name, so it is cleared once both of those
        // are off.
        if (!switchAP.isChecked() && !switchDirect.isChecked()) {
            tvTip.setText("");
        }

    }

    private void WIFISwitch(boolean isCheck) {
        if (isCheck) {
            // Turning Wi-Fi on hides the hotspot name and shows the Wi-Fi label, which
            // WifiEnableReceiver later fills with the state text.
            tvApName.setVisibility(View.GONE);
            tvOpenWifi.setVisibility(View.VISIBLE);
            sendSettingBroadcast("open_wifi");
        } else {
            tvOpenWifi.setVisibility(View.GONE);
            sendSettingBroadcast("close_wifi");
        }
    }

    private void wifiDirect(boolean check) {
        if (check) {
            tvDirectName.setVisibility(View.VISIBLE);
            // A placeholder "starting" text stays until ApControlServiceReceiver reports success,
            // which replaces it with the name, or failure.
            tvDirectName.setText("正在开启");
            tvDirectName.setTextColor(Color.parseColor("#FFFFFFFF"));
            sendSettingBroadcast("open_direct");
        } else {
            tvDirectName.setVisibility(View.GONE);
            sendSettingBroadcast("close_direct");
        }
    }

    private void wifiHot(boolean check) {
        if (check) {
            // The name appears right away at full white, before the hotspot actually reports
            // enabled.
            setName("ap");
            tvApName.setTextColor(Color.parseColor("#FFFFFFFF"));
            sendSettingBroadcast("open_ap");
        } else {
            // Switching off only dims the label with alpha 0x55. The label is hidden once the
            // hotspot broadcast reports state 11.
            tvApName.setTextColor(Color.parseColor("#55FFFFFF"));
            sendSettingBroadcast("close_ap");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate on recreation to restore hide or show.
        outState.putBoolean("hidden", this.isHidden());
    }

    private String getDirectName() {
        return myWifiDirectManager.getDirectName();

    }

    public void openMobileData(boolean isOpen) {
        if (isOpen) {
            sendSettingBroadcast("open_net");
        } else {
            sendSettingBroadcast("close_net");
        }
    }

    private void sendSettingBroadcast(String value) {
        // Every command uses this one action and differs only in the data extra, for example
        // "open_ap" or "close_net".
        Intent intent = new Intent();
        intent.setAction("com.welvelia.terminal.apcontroller.SETTING_AP");
        intent.putExtra("data", value);
        getContext().sendBroadcast(intent);
    }

    /**
     * The order is significant, because getWifiApState picks a constant by array index: DISABLING
     * is 0, DISABLED 1, ENABLING 2, ENABLED 3 and FAILED 4.
     */
    private enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    public boolean getMobileDataState() {
        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, meaning no connection, gives false.
        NetworkInfo currentNetworkInfo = connectivity.getActiveNetworkInfo();
        if (currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查热点是否已开启
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    private WIFI_AP_STATE getWifiApState() {
        try {
            // WifiManager's getWifiApState method is looked up by name through reflection.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(wifiManager));
            // Map state values above 10 onto the enum range
            if (tmp > 10) {
                // Example: a raw 13 becomes 3 and gives ENABLED, and a raw 11 becomes 1 and gives
                // DISABLED.
                tmp = tmp - 10;
            }
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the reflection call or from the array index ends here as FAILED,
            // which isWifiApEnabled treats as off.
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * 判断是否已连接WIFI
     *
     * @return true :已连接 false:未连接
     */
    public boolean isWiFiActive() {

        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true at the first network whose type name is "WIFI" and is connected. A null
            // service or a null array gives false.
            @SuppressWarnings("deprecation") NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo ni : info) {
                    if (ni.getTypeName().equals("WIFI")) {
                        if (ni.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getMac() {
        String str = "";
        String macSerial = null;
        try {
            // Runs a shell cat of the wlan0 address file and takes the output as the MAC.
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The str variable starts as "" so the loop runs. It keeps reading until a line is
            // read or the stream ends, and keeps the first line, trimmed.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Null when the file gave no line or an IOException occurred. saveMac then skips the
        // write.
        return macSerial;
    }

    private void saveMac(String mac) {
        // A null or empty MAC leaves the previously saved value in place.
        if (!TextUtils.isEmpty(mac)) {
            SharedPreferences wxConfig = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = wxConfig.edit();
            editor.putString("mac_address", mac);
            editor.apply();
            editor.commit();

        }
    }

    private class ApControlServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String directState = intent.getStringExtra("direct_state");
            // Only "success" and "failure" act. Any other value or a missing extra is ignored.
            if (!TextUtils.isEmpty(directState)) {
                switch (directState) {
                    case "success":
                        // On success the switch is set on and the Direct name replaces the
                        // starting placeholder.
                        switchDirect.setChecked(true, false);
                        setName("direct");
                        break;
                    case "failure":
                        // On failure only the label text changes, and the switch keeps whatever
                        // state it had.
                        tvDirectName.setText("开启失败");
                        break;
                }
            }
        }
    }

    class WifiEnableReceiver extends BroadcastReceiver {
        public WifiEnableReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // The label is cleared first so that states with no branch below leave it empty.
                tvOpenWifi.setText("");
                // A missing extra reads as 0, WIFI_STATE_DISABLING.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    // The MAC is refreshed from wlan0 each time Wi-Fi turns on, so later names use
                    // the current address.
                    saveMac(getMac());
                    switchWIFI.setChecked(true, false);
                    tvOpenWifi.setVisibility(View.VISIBLE);
                    tvOpenWifi.setText("选择WIFI网络");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    tvOpenWifi.setVisibility(View.VISIBLE);
                    tvOpenWifi.setText("WIFI开启中");
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                    tvOpenWifi.setVisibility(View.VISIBLE);
                    tvOpenWifi.setText("WIFI关闭中");
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Wi-Fi off also clears the Direct switch and its name, matching onCreateView,
                    // which turns both on for connected Wi-Fi.
                    switchWIFI.setChecked(false, false);
                    switchDirect.setChecked(false, false);
                    tvDirectName.setVisibility(View.GONE);
                    tvOpenWifi.setVisibility(View.GONE);
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                tvApName.setText("");
                // A missing extra reads as 0, which matches no branch, so only the label clearing
                // above takes effect.
                int state = intent.getIntExtra("wifi_state", 0);
                // 13: enabled, 11: disabled, 10: disabling, 12: enabling
                if (state == 13) {
                    // The MAC is saved before setName so the hotspot name is built from the fresh
                    // address.
                    saveMac(getMac());
                    setName("ap");
                    switchAP.setChecked(true, false);
                } else if (state == 11) {
                    tvApName.setVisibility(View.GONE);
                    switchAP.setChecked(false, false);
                } else if (state == 10) {
                    // These transitional states change only the text. Visibility stays as it was.
                    tvApName.setText("热点关闭中");
                } else if (state == 12) {
                    tvApName.setText("热点开启中");
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                    // This mirrors getMobileDataState: the switch is on only when the active
                    // network is mobile, and off when there is none.
                    if (networkInfo == null) {
                        switchNetwork.setChecked(false, false);
                    } else {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            switchNetwork.setChecked(true, false);
                        } else {
                            switchNetwork.setChecked(false, false);
                        }
                    }
                }
            }
        }
    }
}
