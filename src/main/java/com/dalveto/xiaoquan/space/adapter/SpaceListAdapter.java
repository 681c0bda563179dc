package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for a list of spaces. A null list is treated as empty, so getCount returns 0.
 */
public class SpaceListAdapter extends BaseAdapter {
	private List<QXSpace> spaceInfos;
	private LayoutInflater mInflater;
	private Context mContext;

	public SpaceListAdapter(Context context, List<QXSpace> spaceInfos) {
		this.mContext = context;
		this.spaceInfos = spaceInfos;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return spaceInfos == null ? 0 : spaceInfos.size();
	}

	@Override
	public QXSpace getItem(int position) {
		return spaceInfos == null ? null : spaceInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return spaceInfos == null || spaceInfos.size() == 0 ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled view without a Holder tag is inflated fresh rather than cast, which avoids a
		// ClassCastException or a null holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.listview_item_space, parent, false);
			holder = new Holder();
			holder.linear_space_item = (LinearLayout) convertView.findViewById(R.id.linear_space_item);
			holder.head = (ImageView) convertView.findViewById(R.id.image_circle_listheard);
			holder.info = (TextView) convertView.findViewById(R.id.text_circle_listinfo);
			holder.redCircle = convertView.findViewById(R.id.redCircle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		QXSpace spaceInfo = getItem(position);
		if (spaceInfo.getImage() != null) {
			// Every ".jpg" in the URL becomes "_m.jpg", so "a/b.jpg" loads "a/b_m.jpg". Other
			// extensions load unchanged.
			ImageLoader.getInstance().displayImage(spaceInfo.getImage().replace(".jpg", "_m.jpg"), holder.head, ImageUtil.options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.head);
			holder.head.setImageResource(R.drawable.default_img);
		}
		// The red dot shows only when hasNews equals 1. Any other value hides it.
		holder.redCircle.setVisibility(spaceInfo.getHasNews().equals(1) ? View.VISIBLE : View.GONE);
		holder.info.setText(spaceInfo.getName());
		// Both branches set the background so a recycled row never keeps the previous item's
		// colour.
		if (spaceInfo.getIsTop() == 0) {
			holder.linear_space_item.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.linear_space_item.setBackgroundColor(mContext.getResources().getColor(R.color.circle_top_bg));
		}
		return convertView;
	}

	static class Holder {
		LinearLayout linear_space_item;
		ImageView head;
		TextView info;
		View redCircle;
	}
}
