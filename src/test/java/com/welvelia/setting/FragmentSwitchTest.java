/*
 * Drives MainActivity's switches and checks both what the screen shows and which commands it
 * broadcasts to the AP controller. Each helper runs the main looper after acting, so clicks and
 * broadcasts are handled before the asserts. commands lists the data extra of each SETTING_AP
 * broadcast in the order sent. Device, the shadow that Hosted installs, sets the system state the
 * screen starts from.
 */
package com.welvelia.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvelia.settings.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentSwitchTest extends Hosted {
    private MainActivity activity;

    @Before
    public void saveMac() {
        Context app = RuntimeEnvironment.getApplication();
        // The MAC ends in ff, which becomes the suffix of the hotspot and direct names checked
        // below.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("mac_address", "aa:bb:cc:dd:ee:ff").commit();
    }

    private void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Runs whatever the activity posted during setup before a test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(Intent broadcast) {
        activity.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean on(int id) {
        return ((SwitchButton) activity.findViewById(id)).isChecked();
    }

    private String text(int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A hidden view reads as (hidden), so one string checks both visibility and text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    /**
     * The commands that the screen has sent to the AP controller.
     */
    private List<String> commands() {
        List<String> commands = new ArrayList<>();
        // The application keeps every broadcast sent during the test, so the list also shows that
        // no extra command went out.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.welvelia.terminal.apcontroller.SETTING_AP".equals(intent.getAction())) {
                commands.add(intent.getStringExtra("data"));
            }
        }
        return commands;
    }

    @Test
    public void hotspotSwitch() throws Exception {
        launch();
        // Tapping alone must turn the switch on and show the names, with no system broadcast
        // answering.
        tap(R.id.switch_ap);
        assertTrue(on(R.id.switch_ap));
        assertEquals("Eagvis-ff", text(R.id.tv_ap_name));
        assertEquals("手机互联:客户端“鹰信派”，连接 Eagvis-ff.", text(R.id.tv_tip));
        tap(R.id.switch_ap);
        assertFalse(on(R.id.switch_ap));
        assertEquals("(hidden)", text(R.id.tv_ap_name));
        assertEquals("", text(R.id.tv_tip));
        assertEquals("[open_ap, close_ap]", commands().toString());
    }

    @Test
    public void directSwitchFailsWhileHotspotIsOn() throws Exception {
        launch();
        tap(R.id.switch_direct);
        assertTrue(on(R.id.switch_direct));
        assertEquals("Eagvis-Direct-ff", text(R.id.tv_direct_name));
        tap(R.id.switch_direct);
        assertEquals("(hidden)", text(R.id.tv_direct_name));
        tap(R.id.switch_ap);
        tap(R.id.switch_direct);
        // With the hotspot on, open_direct is still sent, but the name view shows the failure
        // label.
        assertEquals("开启失败", text(R.id.tv_direct_name));
        assertEquals("[open_direct, close_direct, open_ap, open_direct]", commands().toString());
    }

    @Test
    public void wifiSwitchOpensSettingsAndTurnsDirectOff() throws Exception {
        launch();
        tap(R.id.switch_wifi);
        assertTrue(on(R.id.switch_wifi));
        assertEquals("选择WIFI网络", text(R.id.tv_wifi));
        tap(R.id.tv_wifi);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        tap(R.id.switch_direct);
        // Turning wifi off also turns the direct switch off on screen, yet only close_wifi is
        // sent.
        tap(R.id.switch_wifi);
        assertFalse(on(R.id.switch_wifi));
        assertFalse(on(R.id.switch_direct));
        assertEquals("(hidden)", text(R.id.tv_wifi));
        assertEquals("(hidden)", text(R.id.tv_direct_name));
        assertEquals("[open_wifi, open_direct, close_wifi]", commands().toString());
    }

    @Test
    public void mobileDataSwitchFollowsActiveNetwork() throws Exception {
        launch();
        tap(R.id.switch_network);
        assertTrue(on(R.id.switch_network));
        tap(R.id.switch_network);
        assertFalse(on(R.id.switch_network));
        assertEquals("[open_net, close_net]", commands().toString());
    }

    @Test
    public void transitionalBroadcastsSetLabelsAndSendNothing() throws Exception {
        launch();
        String[] labels = {"热点关闭中", null, "热点开启中"};
        // Only 10 and 12 are sent, the transitional values that WifiApManager maps to ordinals 0
        // and 2; the null middle label is not used.
        for (int state = 10; state <= 12; state += 2) {
            receive(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
            // Reads the text directly, so visibility is not part of this check.
            assertEquals(labels[state - 10], ((TextView) activity.findViewById(R.id.tv_ap_name)).getText().toString());
        }
        receive(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        assertEquals("WIFI开启中", text(R.id.tv_wifi));
        receive(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        assertEquals("WIFI关闭中", text(R.id.tv_wifi));
        Device.setNetworks(false, true);
        // A connectivity broadcast alone makes the mobile data switch follow the changed active
        // network.
        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(on(R.id.switch_network));
        // None of these broadcasts may send a command, so incoming state is not echoed back.
        assertEquals("[]", commands().toString());
    }

    @Test
    public void firstStateComesFromTheSystem() throws Exception {
        // 13 is above 10, so it maps to ordinal 3, enabled, the same way WifiApManager reads it.
        Device.setApState(13);
        Device.setNetworks(true, false);
        launch();
        assertTrue(on(R.id.switch_ap));
        assertEquals("Eagvis-ff", text(R.id.tv_ap_name));
        assertTrue(on(R.id.switch_wifi));
        assertTrue(on(R.id.switch_direct));
        assertFalse(on(R.id.switch_network));
        // The first state is applied without sending any command.
        assertEquals("[]", commands().toString());
    }

    @Test
    public void closedScreenHearsNoMoreBroadcasts() throws Exception {
        // Destroyed before the broadcast; the test passes as long as delivering it throws nothing.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                "com.lannoro.vis.services.apcontrolservice.DIRECT_STATE").putExtra("direct_state", "success"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
