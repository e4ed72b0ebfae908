/*
 * Shows one category of apps as pages of grids in a ViewPager. When its view is created it shows a
 * dialog and asks PackagerUtils either for the installed eagvis apps plus an update check or for
 * the market apps of its type; the results arrive in onSuccess, which is posted to the pager,
 * fills appList and builds pages sized from the columns and rows measured in onGlobalLayout.
 * Clicking an app starts a download tracked in taskMap by app name; its callback drives the cell's
 * progress bar, installs the file on success or deletes it on failure, and drops the task.
 */
package com.welvelia.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lannoro.vis.global.classes.EagvisApplication;
import com.welvelia.setting.data.AppInfo;
import com.welvelia.setting.net.Network;
import com.welvelia.setting.utils.Common;
import com.welvelia.setting.utils.MyDialog;
import com.welvelia.setting.utils.PackagerUtils;
import com.welvelia.settings.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class FragmentStore extends Fragment implements PackagerUtils.Callback, ViewTreeObserver.OnGlobalLayoutListener, AppAdapter.OnItemClickListener {
    private static final String TAG = "FragmentStore";
    /**
     * Category keys, passed as the "type" argument and also used as the market query for every
     * type except TYPE_EAGVIS.
     */
    public static final String TYPE_MUSIC = "yule";
    public static final String TYPE_NAVIGATION = "daohang";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_EAGVIS = "eagvis";
    public static final String TYPE_PHONE = "dianhua";
    public static final String TYPE_APP = "app";
    private String type;
    private List<AppInfo> appList = new ArrayList<>();
    private List<String> downloadList = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Set by onGlobalLayout; while itemCount is 0, getViewList builds no pages.
     */
    private int column, itemCount;
    private MyDialog dialog;
    /**
     * A concurrent map, because download callbacks remove entries from it outside the posted UI
     * work.
     */
    private Map<String, Call> taskMap = new ConcurrentHashMap<>();

    /**
     * Puts the type in the fragment's arguments, where onCreateView reads it back.
     */
    public static FragmentStore create(String type) {
        FragmentStore fragment = new FragmentStore();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reapplies the hidden flag saved in onSaveInstanceState, so a recreated fragment keeps
        // the visibility it had.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("hidden");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden)
                ft.hide(this);
            else
                ft.show(this);
            ft.commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialog = MyDialog.showDialog(getContext());
        View view = inflater.inflate(R.layout.fragment_app_yxsettings, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        ViewTreeObserver observer = viewPager.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
        // An empty type starts no fetch.
        type = getArguments().getString("type");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(TYPE_EAGVIS)) {
                getEagvisApp();
            } else {
                getAppInfo();
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hidden", isHidden());
    }

    @Override
    public void onGlobalLayout() {
        // Removed on the first pass so the grid size is measured once.
        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int height = viewPager.getHeight();
        int width = viewPager.getWidth();
        // Example: 1200 px wide and 500 px high at density 2 give 600 dp and 250 dp, so 4 columns,
        // 2 rows and 8 apps per page.
        column = pxToDp(width) / 150;
        int row = pxToDp(height) / 100;
        itemCount = column * row;
    }

    @Override
    public void onSuccess(final List<AppInfo> list) {
        // Posted so the list and adapter change on the pager's thread; if this runs before layout
        // has set itemCount, the pager gets no pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                appList.clear();
                appList.addAll(list);
                viewPager.setAdapter(new ViewPagerAdapter(getViewList()));
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取本地Eagvis应用
     */
    private void getEagvisApp() {
        // A new list, filled with local apps; checkUpdate later reports through onSuccess, which
        // replaces its contents.
        appList = new ArrayList<>();
        appList.addAll(PackagerUtils.getAppInfo(getContext()));
        dialog.show();
        PackagerUtils.checkUpdate(appList, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskMap.size() >= 0) {
            // Cancels each pending download call so it stops when the fragment is destroyed.
            for (Map.Entry<String, Call> entry : taskMap.entrySet()) {
                entry.getValue().cancel();
            }
        }
        taskMap.clear();
        appList.clear();
        downloadList.clear();
    }

    /**
     * 获取服务器应用
     */
    private void getAppInfo() {
        dialog.show();
        PackagerUtils.getMarketAppInfo(type, this);
    }


    /**
     * 返回每一个页面的内容
     *
     * @return List<View>
     */
    private List<View> getViewList() {
        List<View> list = new ArrayList<>();
        if (appList.size() > 0 && itemCount > 0) {
            // Rounds up: 10 apps at 8 per page gives 1 full page plus 1 partial, 2 pages.
            int page = appList.size() / itemCount;
            if ((appList.size() % itemCount) != 0)
                page += 1;
            for (int i = 0; i < page; i++) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.item_app_yxsettings, viewPager, false);
                GridView gridView = (GridView) view.findViewById(R.id.grid_view);
                gridView.setNumColumns(column);
                gridView.setHorizontalSpacing(8);
                AppAdapter adapter = new AppAdapter(getContext(), getPageList(i));
                adapter.setListener(this);
                gridView.setAdapter(adapter);
                list.add(view);
            }
        }

        return list;
    }

    /**
     * 根据每一页显示的内容获取分页后的数据
     *
     * @param page page
     * @return List<AppInfo>
     */
    private List<AppInfo> getPageList(int page) {
        List<AppInfo> list = new ArrayList<>();
        int count = page * itemCount;
        // Page 1 with 8 per page and 10 apps takes indices 8 and 9; the size check stops the last
        // page early.
        for (int i = count; i < (itemCount + count) && i < appList.size(); i++) {
            list.add(appList.get(i));
        }
        return list;
    }

    @Override
    public void onItemClick(final AppInfo appInfo, final ProgressBar progressBar) {
        // Tasks are keyed by app name, so a second click on an app whose download is still running
        // only shows a toast.
        Call call = taskMap.get(appInfo.getAppName());
        if (call != null) {
            EagvisApplication.EagToast("当前下载正在进行中", Toast.LENGTH_SHORT);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            Call task = PackagerUtils.startDownBySelf(appInfo, new MyDownloadCallback(appInfo.getAppName(), progressBar));
            taskMap.put(appInfo.getAppName(), task);
        }
    }

    /**
     * Ignores an empty path and a missing file; the result of delete is not checked.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static int pxToDp(float pxValue) {
        float scale = EagvisApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest dp: 301 px at density 2 gives 150.5 + 0.5, so 151.
        return (int) (pxValue / scale + 0.5f);
    }


    private class MyDownloadCallback implements Network.DownloadCallback {

        private ProgressBar progressBar;
        private String path, appName;

        MyDownloadCallback(String appName, ProgressBar progressBar) {
            this.progressBar = progressBar;
            // The same path is used to install the APK after success and to delete it after
            // failure.
            this.path = Common.APK_PATH + appName + ".apk";
            this.appName = appName;
        }

        @Override
        public void onSuccess() {
            // Only the UI changes are posted; the install and map cleanup run on the thread that
            // calls onSuccess.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    EagvisApplication.EagToast("下载完成", Toast.LENGTH_SHORT);
                }
            });
            PackagerUtils.installApk(getContext(), path);
            if (downloadList.contains(appName)) {
                downloadList.remove(appName);
            }
            if (taskMap.containsKey(appName)) {
                // Removing the task lets the same app be downloaded again.
                taskMap.remove(appName);
            }
        }

        @Override
        public void onFailure() {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    EagvisApplication.EagToast("应用下载失败", Toast.LENGTH_SHORT);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Deletes whatever was written at the path, so the failed download leaves no file
            // there.
            deleteFile(path);
            if (downloadList.contains(appName)) {
                downloadList.remove(appName);
            }
            if (taskMap.containsKey(appName)) {
                taskMap.remove(appName);
            }
        }

        @Override
        public void onProgress(final int progress) {
            // Each progress value is posted to the pager's thread before it reaches the progress
            // bar.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }
    }

}
