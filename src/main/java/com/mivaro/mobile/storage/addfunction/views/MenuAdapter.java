/*
 * Adapts a list of MenuItem entries into cells. Each cell is a centred TextView with the item's
 * image above its title, and clicking it runs that item's own listener. Item IDs come from each
 * MenuItem's id field.
 */
package com.mivaro.mobile.storage.addfunction.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * MenuView 的格子：图标在上、标题在下，点击执行菜单项的 listener。
 */
class MenuAdapter extends BaseAdapter {

    private Context context;
    private List<MenuItem> items;

    MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as TextViews. Gravity is set only when a new view is made;
        // image, title and click listener are reset for every position.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
        }
        MenuItem item = items.get(position);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.imageID, 0, 0);
        view.setText(item.title);
        view.setOnClickListener(item.listener);
        return view;
    }
}
