package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoro.vis.services.apcontrolservice.ApControlService;
import com.welvelia.setting.MainActivity;
import com.welvelia.setting.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. Robolectric hosts the app here, and this does the host's part that the head unit's
 * Android does: it starts the market stand-in and the AP controller stand-in, installs some of
 * the head unit's apps, launches MainActivity as a launcher does and prints what the screen
 * shows. -Dtaps="a,b" then taps, one after the other, the views that show these texts or have
 * these ids, printing the screen after each; -Dsystem=true installs this app as a system app;
 * -Dmac=... saves a Wi-Fi MAC. Not run by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class Launcher {
    private final Deque<Activity> activities = new ArrayDeque<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        MarketServer market = host();
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("system")) {
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        if (System.getProperty("mac") != null) {
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("mac_address", System.getProperty("mac")).commit();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activities.push(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        settle();
        System.out.print(screen());
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty() && !activities.isEmpty()) {
                System.out.println("-- tap " + tap);
                tap(tap);
                System.out.print(activities.isEmpty() ? "(the app is closed)\n" : screen());
            }
        }
        market.stop();
    }

    /**
     * The market stand-in with the app pointed at it, a device with hotspot, Wi-Fi and mobile data off,
     * older and current versions of some market apps installed, and the AP controller running.
     */
    public static MarketServer host() throws Exception {
        MarketServer market = new MarketServer(new File("stubs/market"));
        Common.MARKET_URL = market.url();
        Device.setApState(11);
        Device.setNetworks(false, false);
        install("com.demo.music", "随身听", "2.5", 25);
        install("com.demo.radio", "电台", "1.2", 12);
        install("com.lannoro.vis.navi", "鹰信导航", "1.4", 4);
        install("com.lannoro.vis.voice", "鹰信语音", "1.3", 3);
        Robolectric.buildService(ApControlService.class).create();
        return market;
    }

    private static void install(String packageName, String label, String versionName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Runs what the main thread has to do while the network and the delays go on, about 2 s.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private void tap(String what) throws Exception {
        View view = find(activities.peek(), what);
        if (view == null) {
            System.out.println("(nothing shows " + what + ")");
            return;
        }
        click(view);
        settle();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
                        getClass().getClassLoader()).asSubclass(Activity.class);
                activities.push(Robolectric.buildActivity(type, intent).setup().get());
                settle();
            } else {
                System.out.println("(the system is asked: " + intent.toUri(0) + ")");
            }
        }
        while (!activities.isEmpty() && activities.peek().isFinishing()) {
            activities.pop();
        }
    }

    /**
     * Taps a view as a finger does: the clickable view that holds it, or its row of a list.
     */
    public static void click(View view) {
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    /**
     * The view on the activity's screen that has this id's name or shows this text, or null.
     */
    public static View find(Activity activity, String what) {
        return find(activity.getWindow().getDecorView(), what);
    }

    private static View find(View view, String what) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() > 0 && what.equals(view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && what.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String screen() {
        StringBuilder out = new StringBuilder("== " + activities.peek().getClass().getSimpleName() + "\n");
        print(activities.peek().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("(loading dialog)\n");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("(toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof CompoundButton) {
            out.append('[').append(id).append(((CompoundButton) view).isChecked() ? ": on]\n" : ": off]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append("(progress ").append(((ProgressBar) view).getProgress()).append("%)\n");
        } else if (id.equals("line_select")) {
            out.append("> ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
