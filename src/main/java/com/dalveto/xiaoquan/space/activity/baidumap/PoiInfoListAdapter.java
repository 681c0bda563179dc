package com.dalveto.xiaoquan.space.activity.baidumap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dalveto.xiaoquan.R;

import java.util.List;

/**
 * List of places (name and address); the selected row, if any, shows a check mark. Nothing is
 * selected (-1) until setSelectItem.
 */
public class PoiInfoListAdapter extends BaseAdapter {

    private final List<PoiInfo> list;
    private final LayoutInflater mInflater;
    private int selectItem = -1;

    public PoiInfoListAdapter(Context context, List<PoiInfo> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.poi_info_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.poi_name);
            holder.address = (TextView) convertView.findViewById(R.id.poi_address);
            holder.select = (ImageView) convertView.findViewById(R.id.poi_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo info = list.get(position);
        holder.name.setText(info.name);
        holder.address.setText(info.address);
        holder.select.setVisibility(position == selectItem ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView address;
        ImageView select;
    }
}
