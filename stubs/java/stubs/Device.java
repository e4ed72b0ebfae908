package stubs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the head unit's network hardware under Robolectric, which has no hotspot: the
 * hotspot state that WifiManager.getWifiApState answers, and the networks that
 * ConnectivityManager reports, named as a device names them.
 */
@Implements(WifiManager.class)
public class Device extends ShadowWifiManager {
    private static int apState = 11;

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    public static void setApState(int state) {
        apState = state;
    }

    /**
     * A Wi-Fi network, connected or not, and a mobile one; the active one is mobile, else the
     * Wi-Fi when connected, else none.
     */
    public static void setNetworks(boolean wifiConnected, boolean mobileActive) {
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobileActive);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        connectivity.setActiveNetworkInfo(mobileActive ? mobile : wifiConnected ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }
}
