package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.DeviceInfo;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter for one grid page of joined spaces. width is the pixel width of one column.
 */
public final class XQJoinSpaceGridViewAdapter extends BaseAdapter{

	private Context mContext;
	private List<QXSpace> joinSpaceList;
	private LayoutInflater mInflater;
	private int width;
	public XQJoinSpaceGridViewAdapter(Context context, List<QXSpace> list,int width){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.joinSpaceList = list;
		this.width = width;
	}
	
	@Override
	public int getCount() {
		return joinSpaceList.size();
	}

	@Override
	public QXSpace getItem(int position) {
		return joinSpaceList.get(position);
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
			convertView = mInflater.inflate(R.layout.item_space_list_join_space, null);
			holder.joinSpaceImage = (CircleImageView) convertView.findViewById(R.id.joinSpaceImage);
			holder.joinSpaceNewView = convertView.findViewById(R.id.joinSpaceNewView);
			holder.joinSpaceNameText = (TextView) convertView.findViewById(R.id.joinSpaceNameText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		QXSpace qxSpace = getItem(position);
		float ds = DeviceInfo.getDensity(mContext);
		// The image is a square whose side is the column width minus 20dp. For example, width 360
		// at density 3 gives 360 - 60 = 300px.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width-(int) (20 * ds), width-(int) (20 * ds));
		holder.joinSpaceImage.setLayoutParams(layoutParams);
		// The new-content marker shows only when hasNews is 1. It is set on every bind because
		// cells are recycled.
		holder.joinSpaceNewView.setVisibility(1 == qxSpace.getHasNews() ? View.VISIBLE : View.GONE);
		holder.joinSpaceNameText.setText(qxSpace.getName());
		// The name text is kept to the same width as the image above it.
		holder.joinSpaceNameText.getLayoutParams().width = width-(int) (20 * ds);
		ImageLoader.getInstance().displayImage(qxSpace.getImage(), holder.joinSpaceImage, ImageUtil.options);
		return convertView;
		
	}
	
	class Holder {
		CircleImageView joinSpaceImage;
		View joinSpaceNewView;
		TextView joinSpaceNameText;
	}
}
