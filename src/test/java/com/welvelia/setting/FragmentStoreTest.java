/*
 * Drives ActivityStore against the market server that Hosted starts. Each test opens a tab by its
 * label and lets Launcher.settle finish the network and main-thread work. It then checks grid
 * items, toasts, saved files and started activities. Holding the market object's lock keeps a
 * request pending while the test acts.
 */
package com.welvelia.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.setting.utils.Common;
import com.welvelia.settings.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FragmentStoreTest extends Hosted {
    private ActivityStore activity;

    /**
     * Each call builds a new activity, so tests do not share screens.
     */
    private void open(String tab) throws InterruptedException {
        activity = Robolectric.setupActivity(ActivityStore.class);
        Launcher.click(Launcher.find(activity, tab));
        Launcher.settle();
    }

    /**
     * The grid item that shows this app's name.
     */
    private View item(String appName) {
        View view = Launcher.find(activity, appName);
        // Climbs from the label to the grid's direct child, so lookups and clicks act on the whole
        // item; a label outside any grid ends in an exception.
        while (!(view.getParent() instanceof GridView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private String shown(String appName, int id) {
        return ((TextView) item(appName).findViewById(id)).getText().toString();
    }

    @Test
    public void marketTabListsItsAppsWithStatus() throws Exception {
        open("音乐相关");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        GridView grid = (GridView) item("随身听").getParent();
        // The column count is the width in dp divided by 150, using integer division: 900 dp gives
        // 6 columns.
        assertEquals(FragmentStore.pxToDp(grid.getWidth()) / 150, grid.getNumColumns());
        assertEquals(2, grid.getCount());
        assertEquals("3.0", shown("随身听", R.id.tv_version));
        assertEquals("可更新", shown("随身听", R.id.tv_update));
        assertEquals("暂无更新", shown("电台", R.id.tv_update));
        assertNotNull(((ImageView) item("电台").findViewById(R.id.iv_icon)).getDrawable());
        // Tapping an item already marked up to date answers with a toast.
        Launcher.click(item("电台"));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // Apps of another type stay out of the grid until their tab is chosen.
        assertNull(Launcher.find(activity, "路线导航"));

        Launcher.click(Launcher.find(activity, "导航相关"));
        Launcher.settle();
        // The not-installed label ends in a space, and the match is exact.
        assertEquals("未安装 ", shown("路线导航", R.id.tv_update));
    }

    @Test
    public void eagvisTabListsInstalledAppsMarkedFromMarket() throws Exception {
        // Set before opening so that getVersionType answers system in this test.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        open("鹰信应用");
        assertEquals(2, ((GridView) item("鹰信导航").getParent()).getCount());
        assertEquals("1.4", shown("鹰信导航", R.id.tv_version));
        assertEquals("可更新", shown("鹰信导航", R.id.tv_update));
        assertEquals("暂无更新", shown("鹰信语音", R.id.tv_update));
    }

    @Test
    public void downloadSavesAndInstallsApk() throws Exception {
        open("导航相关");
        synchronized (market) { // the download waits for the server meanwhile
            Launcher.click(item("路线导航"));
            assertEquals(View.VISIBLE, item("路线导航").findViewById(R.id.progress_bar).getVisibility());
            // A second tap while the first download is held is refused with a toast.
            Launcher.click(item("路线导航"));
            assertEquals("当前下载正在进行中", ShadowToast.getTextOfLatestToast());
        }
        Launcher.settle();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        File apk = new File(Common.APK_PATH + "路线导航.apk");
        // A length equal to the served file's shows that the whole body was written.
        assertEquals(new File("stubs/market/route.apk").length(), apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        open("导航相关");
        Launcher.click(item("离线地图"));
        Launcher.settle();
        assertEquals("应用下载失败", ShadowToast.getTextOfLatestToast());
        // After a failure the progress bar is hidden again and no installer is started.
        assertEquals(View.GONE, item("离线地图").findViewById(R.id.progress_bar).getVisibility());
        assertFalse(new File(Common.APK_PATH + "离线地图.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheListArrivesKeepsTheAppAlive() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        // An exception on a worker thread would not fail the test by itself, so uncaught ones are
        // collected and checked at the end.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        synchronized (market) { // the list waits for the server meanwhile
            // The activity is destroyed while the list request is held, so the answer arrives
            // after the screen is gone.
            Robolectric.buildActivity(ActivityStore.class).setup().destroy();
        }
        Launcher.settle();
        Thread.setDefaultUncaughtExceptionHandler(system);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void unreachableMarketClosesLoadingDialog() throws Exception {
        // Stopping the server first makes the list request fail; the loading dialog must still
        // close.
        market.stop();
        open("电话相关");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertNull(Launcher.find(activity, "蓝牙电话"));
    }
}
