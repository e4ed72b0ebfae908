/*
 * Builds one navigation row for each title, with an icon, a background and a selection line. The
 * row whose position equals mSelect gets the selected background and a visible line, and every
 * other row gets the plain background with the line hidden. notifySelected changes mSelect and
 * redraws all rows. Each getView call inflates a new row, and the icon is picked by position with
 * a fallback to the last icon.
 */
package com.welvelia.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.settings.R;

import java.util.List;

/**
 * Adapter for the navigation list entries.
 */
public class NavigationListAdapter extends BaseAdapter {

    private Context context;

    private List<String> list;


    private List<Integer> iconList;

    private float itemHeight;

    /**
     * Starts at 0, so the first row is highlighted before any click.
     */
    private int mSelect = 0;   //选中项

    /**
     * @param context  the context
     * @param list     the item titles
     * @param iconList the item icons
     */
    NavigationListAdapter(Context context, List<String> list, List<Integer> iconList) {
        this.context = context;
        this.list = list;
        this.iconList = iconList;
    }

    @Override
    public int getCount() {
        // The count follows the titles only, and the icon list may be shorter.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which matches the index onItemClick receives.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated on every call. The recycled view passed in is overwritten and
        // not reused.
        view = LayoutInflater.from(context).inflate(R.layout.item_navigation_yxsettings, null);
        holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        holder.tvItem = (TextView) view.findViewById(R.id.tv_name);
        holder.tvItem.setText(list.get(position));
        holder.layout = (LinearLayout) view.findViewById(R.id.lin_bg);
        holder.line_select = (ImageView) view.findViewById(R.id.line_select);
        if (mSelect == position) {
            holder.layout.setBackgroundResource(R.drawable.dise_1_yxsettings);
            holder.line_select.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackgroundResource(R.drawable.dise_2_yxsettings);
            holder.line_select.setVisibility(View.GONE);
        }

        // Items beyond the icon list reuse the last icon
        if (position >= iconList.size()){
            // Example: with three titles and two icons, row 2 gets icon 1. The icon list must hold
            // at least one entry.
            holder.ivIcon.setBackgroundResource(iconList.get(iconList.size() - 1));
        } else {
            holder.ivIcon.setBackgroundResource(iconList.get(position));
        }
        return view;
    }

    /**
     * Groups the row's views within one getView call. It is not stored on the view.
     */
    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvItem;
        private LinearLayout layout;
        private ImageView line_select;
    }

    /**
     * 用于通知listview设置选中项
     */
    void notifySelected(int position) {
        // The selected position is changed first, and notifyDataSetChanged then redraws every row
        // with the new highlight.
        mSelect = position;
        notifyDataSetChanged();
    }
}
