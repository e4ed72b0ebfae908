/*
 * Supplies the cells of one grid page of apps: each cell shows an icon, version, name and a status
 * label chosen from the entry's update code. A click either shows a toast saying the app is
 * already current or passes the entry and the cell's progress bar to the listener, which starts
 * the download. The list passed in is kept as the same reference, so getCount follows that list's
 * size.
 */
package com.welvelia.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lannoro.vis.global.classes.EagvisApplication;
import com.welvelia.setting.data.AppInfo;
import com.welvelia.settings.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> list = new ArrayList<>();
    private OnItemClickListener listener;

    public AppAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the AppInfo, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so cells are never
        // recycled.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_yxsettings, parent, false);
        final AppInfo appInfo = list.get(position);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        final TextView tvUpdate = (TextView) view.findViewById(R.id.tv_update);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        if (appInfo.getAppIcon() != null)
            ivIcon.setImageDrawable(appInfo.getAppIcon());
        tvVersion.setText(appInfo.getAppVersionName());
        // Backslashes are stripped before loading, so "a\/b" becomes "a/b"; when Glide finishes,
        // its image replaces any local icon set above.
        if (!TextUtils.isEmpty(appInfo.getIconUrl())) {
            String url = appInfo.getIconUrl().replace("\\", "");
            Glide.with(context).load(url).into(ivIcon);
        }
        tvName.setText(appInfo.getAppName());
        int update = appInfo.getUpdate();
        // Update code 2 means not installed and is the only case that makes the label visible; 1
        // means an update is available, 3 means none, and any other code leaves the layout's
        // default text.
        if (update == 2) {
            tvUpdate.setText("未安装 ");
            tvUpdate.setVisibility(View.VISIBLE);
        } else if (update == 1) {
            tvUpdate.setText("可更新");
        } else if (update == 3) {
            tvUpdate.setText("暂无更新");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no update URL, or with code 3, the click only shows the "already latest"
                // toast and starts nothing.
                if (TextUtils.isEmpty(appInfo.getUpdateURL()) || appInfo.getUpdate() == 3) {
                    EagvisApplication.EagToast("当前已是最新版本", Toast.LENGTH_SHORT);
                    return;
                }
                if (listener != null) {
                    // The status label is hidden only when a listener exists to take over, and the
                    // cell's own progress bar is handed over so the download can drive it.
                    tvUpdate.setVisibility(View.INVISIBLE);
                    listener.onItemClick(list.get(position), progressBar);
                }
            }
        });

        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(AppInfo appInfo, ProgressBar bar);
    }

    /**
     * Package-private; must be called before clicks, or clicks on updatable entries do nothing.
     */
    void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
