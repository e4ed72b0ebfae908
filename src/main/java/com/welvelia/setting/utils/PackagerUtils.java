/*
 * Builds the app lists behind the store screens. getAppInfo reads installed packages under the
 * prefix, while checkUpdate and getMarketAppInfo both go through askMarket, which fetches the
 * market's JSON for a type, parses it and sets each item's update status. startDownBySelf and
 * installApk then fetch and open an APK. Market answers reach the Callback on OkHttp's worker
 * thread, and a failed request still arrives as onSuccess.
 */
package com.welvelia.setting.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lannoro.vis.global.classes.EagvisApplication;
import com.welvelia.setting.FragmentStore;
import com.welvelia.setting.data.AppInfo;
import com.welvelia.setting.net.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Installed apps, the market's apps and their status, downloads and installs.
 */
public class PackagerUtils {
    /**
     * A plain prefix match, so every package whose name begins with it is listed by getAppInfo.
     */
    private static final String EAGVIS_PREFIX = "com.lannoro.vis";

    public interface Callback {
        void onSuccess(List<AppInfo> list);
    }

    /**
     * The head unit's own installed apps, with their label, icon and version.
     */
    public static List<AppInfo> getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.packageName.startsWith(EAGVIS_PREFIX)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(info.packageName);
                appInfo.setAppName(info.applicationInfo.loadLabel(pm).toString());
                appInfo.setAppIcon(info.applicationInfo.loadIcon(pm));
                appInfo.setAppVersionName(info.versionName);
                appInfo.setVersionCode(info.versionCode);
                list.add(appInfo);
            }
        }
        return list;
    }

    /**
     * Marks each app of list 1, with its download URL, where the market's "eagvis" apps hold a
     * higher version of it, else 3. The callback gets a new list.
     */
    public static void checkUpdate(List<AppInfo> list, Callback callback) {
        // Only the list is copied; the AppInfo objects inside are shared, so the status and URL
        // set by the answer also appear on the caller's items.
        askMarket(FragmentStore.TYPE_EAGVIS, new ArrayList<>(list), callback);
    }

    /**
     * The market's apps of this type, each marked 2, 1 or 3 against what is installed.
     */
    public static void getMarketAppInfo(String type, Callback callback) {
        askMarket(type, null, callback);
    }

    /**
     * Without installed apps, answers the market's apps; with them, answers those apps marked
     * from the market's. A failed request answers the list as it stands.
     */
    private static void askMarket(String type, final List<AppInfo> installed, final Callback callback) {
        Network.get(Common.MARKET_URL + "apps?type=" + type, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Installed items come back with whatever status they already had, and the market
                // request comes back with an empty list, so a failure looks the same as an empty
                // market.
                callback.onSuccess(installed == null ? new ArrayList<AppInfo>() : installed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<AppInfo> market;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // parse needs a JSON array of objects with appName, packageName, versionName
                    // and versionCode; if any of these is missing it throws JSONException.
                    market = parse(body.string());
                } catch (IOException | JSONException e) {
                    // Sends a bad status, an unreadable body or malformed JSON down the same
                    // branch as a network error.
                    onFailure(call, new IOException(e));
                    return;
                }
                if (installed == null) {
                    PackageManager pm = EagvisApplication.getInstance().getPackageManager();
                    for (AppInfo appInfo : market) {
                        // Example: installed 5 and market 6 give 1, market 5 gives 3, and a
                        // package that is not installed reads as -1 and gives 2.
                        appInfo.setUpdate(status(installedVersion(pm, appInfo.getPackageName()), appInfo.getVersionCode()));
                    }
                    callback.onSuccess(market);
                    return;
                }
                for (AppInfo appInfo : installed) {
                    // Stays -1 when the market lacks the package; with an installed version of 0
                    // or more, status then gives 3.
                    int marketVersion = -1;
                    for (AppInfo offered : market) {
                        // There is no break, so if the market lists a package twice, the last
                        // match sets both the version and the URL.
                        if (offered.getPackageName().equals(appInfo.getPackageName())) {
                            marketVersion = offered.getVersionCode();
                            appInfo.setUpdateURL(offered.getUpdateURL());
                        }
                    }
                    appInfo.setUpdate(status(appInfo.getVersionCode(), marketVersion));
                }
                callback.onSuccess(installed);
            }
        });
    }

    private static List<AppInfo> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AppInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(object.getString("appName"));
            appInfo.setPackageName(object.getString("packageName"));
            appInfo.setAppVersionName(object.getString("versionName"));
            appInfo.setVersionCode(object.getInt("versionCode"));
            // These two keys are optional, so their absence does not fail the parse the way the
            // required keys do.
            appInfo.setIconUrl(object.optString("iconUrl"));
            appInfo.setUpdateURL(object.optString("apkUrl"));
            list.add(appInfo);
        }
        return list;
    }

    private static int installedVersion(PackageManager pm, String packageName) {
        try {
            // A package the manager cannot find maps to -1, which status reads as not installed.
            return pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 2 not installed (installed version -1), 1 the market's version is higher, else 3.
     */
    private static int status(int installedVersion, int marketVersion) {
        if (installedVersion < 0) {
            return 2;
        }
        // Equal versions give 3, and so does a lower market version.
        return installedVersion < marketVersion ? 1 : 3;
    }

    /**
     * Downloads the app's APK to Common.APK_PATH + its name + ".apk".
     */
    public static Call startDownBySelf(AppInfo appInfo, Network.DownloadCallback callback) {
        // The file is named by the app's display name, so a later download with the same name
        // overwrites the earlier file.
        File file = new File(Common.APK_PATH + appInfo.getAppName() + ".apk");
        return Network.download(appInfo.getUpdateURL(), file, callback);
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed when the context is not an activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
