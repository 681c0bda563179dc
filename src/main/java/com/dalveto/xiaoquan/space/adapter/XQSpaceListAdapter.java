package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter for the list of followed spaces.
 */
public final class XQSpaceListAdapter extends BaseAdapter{

	private Context mContext;
	private List<QXSpace> followSpaceList;
	private LayoutInflater mInflater;
	
	public XQSpaceListAdapter(Context context, List<QXSpace> list){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.followSpaceList = list;
	}
	
	@Override
	public int getCount() {
		return followSpaceList.size();
	}

	@Override
	public QXSpace getItem(int position) {
		return followSpaceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_space_list_follow, null);
			holder.followSpaceImage = (CircleImageView) convertView.findViewById(R.id.followSpaceImage);
			holder.followSpaceNameText = (TextView) convertView.findViewById(R.id.followSpaceNameText);
			holder.followSpaceTitleView = convertView.findViewById(R.id.followSpaceTitleView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		QXSpace qxSpace = getItem(position);
		// The title view acts as a header on the first row only. It is set on every bind so a
		// recycled first row does not leave it visible elsewhere.
		holder.followSpaceTitleView.setVisibility(0 == position ? View.VISIBLE : View.GONE);
		holder.followSpaceNameText.setText(qxSpace.getName());
		ImageLoader.getInstance().displayImage(qxSpace.getImage(), holder.followSpaceImage, ImageUtil.options);
		return convertView;
		
	}
	
	final class Holder {
		CircleImageView followSpaceImage;
		TextView followSpaceNameText;
		View followSpaceTitleView;
	}
}
