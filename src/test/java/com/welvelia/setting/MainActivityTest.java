/*
 * Robolectric tests of the settings app's screens. They cover MainActivity's menu list and first
 * fragment, the intents its rows and back button start, the bind screen's MAC text and the store's
 * tab list. The rows helper turns a screen's list into one string so a test can compare the whole
 * list in one assertion.
 */
package com.welvelia.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelia.setting.bind.BindEquipmentActivity;
import com.welvelia.settings.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Hosted {

    /**
     * Reads only the list's current child views, so rows not laid out are left out. A row is
     * marked with '>' when its line_select view is shown, and rows are joined by spaces; trim
     * drops the last one, giving for example ">A B C".
     */
    private static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_Name);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean selected = list.getChildAt(i).findViewById(R.id.line_select).isShown();
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            rows.append(selected ? ">" : "").append(name.getText()).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void launchShowsSwitchScreenBesideThreeRows() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // At launch the first row is selected, the switch fragment fills the fragment container
        // and its AP switch is visible.
        assertEquals(">通讯开关 应用商店 绑定设备", rows(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentSwitch);
        assertTrue(activity.findViewById(R.id.switch_ap).isShown());
    }

    @Test
    public void rowsOpenStoreAndBindScreensAndBackCloses() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Launcher.click(Launcher.find(activity, "应用商店"));
        // getNextStartedActivity takes intents off the queue in order, so the next call sees only
        // the intent from the bind row.
        assertEquals(ActivityStore.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Launcher.click(Launcher.find(activity, "绑定设备"));
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindEquipmentActivity.class.getName(), bind.getComponent().getClassName());

        // Robolectric records started intents but does not run their activities, so the bind
        // screen is built from the captured intent; its back button must finish it before the main
        // screen's back button is checked.
        Activity bindScreen = Robolectric.buildActivity(BindEquipmentActivity.class, bind).setup().get();
        Launcher.click(bindScreen.findViewById(R.id.iv_back));
        assertTrue(bindScreen.isFinishing());
        Launcher.click(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindScreenShowsSavedMacOr00() {
        Activity before = Robolectric.setupActivity(BindEquipmentActivity.class);
        // With no saved mac_address the code view shows "00". A value committed to the preferences
        // named after the package shows up in a newly created screen.
        assertEquals("00", ((TextView) before.findViewById(R.id.tv_code)).getText().toString());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("mac_address", "aa:bb:cc:dd:ee:ff").commit();
        Activity after = Robolectric.setupActivity(BindEquipmentActivity.class);
        assertEquals("aa:bb:cc:dd:ee:ff", ((TextView) after.findViewById(R.id.tv_code)).getText().toString());
    }

    @Test
    public void storeShowsEagvisTabFirstOnSystemBuildOnly() {
        assertEquals(">导航相关 音乐相关 电话相关 其它", rows(Robolectric.setupActivity(ActivityStore.class)));
        // FLAG_SYSTEM is set on the application's info, and a store created after that gets an
        // extra first tab, which takes the selection.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        assertEquals(">鹰信应用 导航相关 音乐相关 电话相关 其它", rows(Robolectric.setupActivity(ActivityStore.class)));
    }
}
