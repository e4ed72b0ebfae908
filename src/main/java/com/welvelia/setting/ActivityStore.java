/*
 * Hosts the app store screen: a side ListView of categories beside a container that holds one
 * FragmentStore per category. Labels, icons and fragments are built in the same order, with an
 * extra first entry only when the application's version type is "system", so a list position is
 * also a fragment index. Clicking a row marks it selected in the adapter and swaps fragments by
 * hiding the current one and adding or showing the chosen one. Clicking the back view finishes the
 * activity.
 */
package com.welvelia.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.global.classes.EagvisApplication;
import com.welvelia.settings.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityStore extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Index of the fragment now shown; -1 until the first doTabChanged, so that first call has
     * nothing to hide.
     */
    private int fragmentIndex = -1;
    private List<Fragment> fragmentList = new ArrayList<>(5);
    private FragmentManager fragmentManager;
    private static final String TAG = "ActivityAppStore";
    private TextView ivBack;
    NavigationListAdapter navigationAdapter;
    private ListView navigationList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_yxsettings);
        fragmentManager = getSupportFragmentManager();
        String versionType = EagvisApplication.getInstance().getVersionType();
        // The eagvis fragment goes first only for the "system" version type; initNavigation
        // repeats this test so its labels and icons stay aligned with fragmentList.
        if (!versionType.equals("") && versionType.equals("system")) {
            fragmentList.add(FragmentStore.create(FragmentStore.TYPE_EAGVIS));
        }
        fragmentList.add(FragmentStore.create(FragmentStore.TYPE_NAVIGATION));
        fragmentList.add(FragmentStore.create(FragmentStore.TYPE_MUSIC));
        fragmentList.add(FragmentStore.create(FragmentStore.TYPE_PHONE));
        fragmentList.add(FragmentStore.create(FragmentStore.TYPE_OTHER));
        initNavigation();
        // Shows the first category at start; with a "system" version this is the eagvis fragment,
        // otherwise the navigation one.
        doTabChanged(0);
    }


    private void initNavigation() {
        navigationList = (ListView) findViewById(R.id.list_Name);
        List<String> list = new ArrayList<>();

        String versionType = EagvisApplication.getInstance().getVersionType();
        if (!versionType.equals("") && versionType.equals("system")) {
            list.add("鹰信应用");
        }
        list.add("导航相关");
        list.add("音乐相关");
        list.add("电话相关");
        list.add("其它");

        // Icons must be added in the same order and under the same condition as the labels above,
        // or rows get the wrong icon.
        List<Integer> iconList = new ArrayList<>();
        if (!versionType.equals("") && versionType.equals("system")) {
            iconList.add(R.drawable.ic_apps_yxsettings);
        }
        iconList.add(R.drawable.ic_map_yxsettings);
        iconList.add(R.drawable.ic_audiotrack_yxsettings);
        iconList.add(R.drawable.ic_phone_yxsettings);
        iconList.add(R.drawable.ic_more_yxsettings);
        navigationAdapter = new NavigationListAdapter(this, list, iconList);
        navigationList.setAdapter(navigationAdapter);
        navigationList.setOnItemClickListener(this);
        ivBack = (TextView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // The listener is never removed, so the margin is set again on every layout pass.
        ivBack.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        int height = ivBack.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navigationList.getLayoutParams();
        // Gives the list a bottom margin equal to the back view's height in pixels, so the list's
        // bottom edge sits that far above its container's bottom.
        layoutParams.setMargins(0, 0, 0, height);
    }


    /**
     * No body and no super call, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Swaps fragments in one transaction: for example, going from 0 to 2 hides fragment 0, then
     * adds fragment 2 with tag "2" the first time or shows it after that, and records 2 as
     * current.
     */
    private void doTabChanged(int id) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment to = fragmentList.get(id);
        if (fragmentIndex >= 0) {
            fragmentTransaction.hide(fragmentList.get(fragmentIndex));
        }
        if (!to.isAdded()) {
            fragmentTransaction.add(R.id.fragment, to, String.valueOf(id));
        } else {
            fragmentTransaction.show(to);
        }
        fragmentIndex = id;
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's selection is updated first, then the same position picks the fragment,
        // which relies on both lists sharing one order.
        navigationAdapter.notifySelected(position);
        doTabChanged(position);
    }


    @Override
    public void onClick(View v) {
        // Only ivBack is given this listener here, so any click that reaches this method closes
        // the activity.
        finish();
    }
}
