/*
 * Supplies one text row per string in a list of area names and reuses recycled rows. The row's
 * TextView itself is stored as the view tag instead of a holder object, since each row has one
 * field to fill.
 */
package com.dalveto.xiaoquan.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;

import java.util.List;

/**
 * List of area names (countries, provinces or cities), one per row. It shows the caller's list
 * itself, so changes to that list show after notifyDataSetChanged.
 */
public class SelectAreaAdapter extends BaseAdapter {

    private final List<String> list;
    private final LayoutInflater mInflater;

    public SelectAreaAdapter(Context context, List<String> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the String at the position, typed as Object by the BaseAdapter signature, so callers
     * cast it.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView areaName;
        // Only a freshly inflated row needs findViewById; a recycled row gets its TextView back
        // from the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_area_item, parent, false);
            areaName = (TextView) convertView.findViewById(R.id.area_name);
            convertView.setTag(areaName);
        } else {
            areaName = (TextView) convertView.getTag();
        }
        areaName.setText(list.get(position));
        return convertView;
    }
}
