/*
 * Hosts a navigation list and a fragment container. The first list entry shows the switch fragment
 * inside this activity, and the other two entries start separate activities. Fragments are
 * switched by hiding the current one and then adding or showing the chosen one. The index of the
 * shown fragment is kept in currentFragment, and the list highlight follows it.
 */
package com.welvelia.setting;

import android.content.Intent;
import android.os.Bundle;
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

import com.welvelia.setting.bind.BindEquipmentActivity;
import com.welvelia.settings.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private NavigationListAdapter navigationAdapter;
    private ListView navigationListView;
    /**
     * switchFragment indexes this list. Index 0 is the switch fragment and index 1 the store
     * fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The value -1 means nothing is shown yet, so the first switchFragment call hides nothing.
     */
    private int currentFragment = -1;
    private TextView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_yxsettings);
        // Must run before switchFragment, which needs fragmentManager and navigationAdapter.
        init();
        fragmentList.add(new FragmentSwitch());
        fragmentList.add(FragmentStore.create(FragmentStore.TYPE_EAGVIS));

        switchFragment(0);

    }

    @Override
    public void onClick(View v) {
        // Only the back view uses this listener, and it closes the activity.
        finish();
    }

    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationListView.getLayoutParams();

        // A bottom margin equal to the back view's height keeps the list above it. This is redone
        // on every layout pass.
        params.setMargins(0, 0, 0, ivBack.getHeight());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked row is highlighted even when it starts another activity instead of switching
        // fragments.
        navigationAdapter.notifySelected(i);
        switch (i) {
            case 0:
                switchFragment(0);
                break;
            case 1:
                // Entry 1 opens a separate activity rather than the store fragment held at index
                // 1.
                Intent intent = new Intent(this, ActivityStore.class);
                startActivity(intent);
                break;
            case 2:
                Intent intentBind = new Intent(this, BindEquipmentActivity.class);
                startActivity(intentBind);

                break;
            default:
                break;
        }
    }

    private void switchFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Example from onCreate: currentFragment is -1, so nothing is hidden, fragment 0 is added
        // with its class name as tag, and currentFragment becomes 0.
        if (currentFragment >= 0) {
            transaction.hide(fragmentList.get(currentFragment));
        }
        Fragment fragment = fragmentList.get(index);
        // A fragment is added only the first time. After that it is shown again, so its state and
        // registered receivers are kept.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
        }
        currentFragment = index;
        transaction.commit();
        // Keeps the list highlight on the fragment that is actually shown.
        navigationAdapter.notifySelected(currentFragment);
    }

    private void init() {
        fragmentManager = getSupportFragmentManager();
        // Titles and icons are parallel lists, so the item at index i uses title i and icon i.
        List<String> list = new ArrayList<>();
        list.add("通讯开关");
        list.add("应用商店");
        list.add("绑定设备");
        List<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_build_yxsettings);
        iconList.add(R.drawable.ic_apps_yxsettings);
        iconList.add(R.drawable.ic_store_yxsettings);
        navigationListView = (ListView) findViewById(R.id.list_Name);
        navigationAdapter = new NavigationListAdapter(this, list, iconList);
        navigationListView.setAdapter(navigationAdapter);
        navigationListView.setOnItemClickListener(this);
        ivBack = (TextView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // Calls onGlobalLayout once the back view has a measured height.
        ivBack.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
}
