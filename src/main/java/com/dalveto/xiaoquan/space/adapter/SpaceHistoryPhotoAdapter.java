/*
 * Shows a list of media clips as image cells, loading a medium-size thumbnail for each clip
 * through the shared image loader. getCount and getItem treat a null list as empty and give 0 and
 * null, so no cell is requested then. Each cell keeps its ImageView in a tag holder so recycled
 * cells are filled again without another lookup.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @Description 圈子内用户图库适配器
 */
public class SpaceHistoryPhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<QXMediaClip> mPhoto;

	public SpaceHistoryPhotoAdapter(Context context,List<QXMediaClip> photo) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mPhoto = photo;
	}

	@Override
	public int getCount() {
		return mPhoto == null ? 0 : mPhoto.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhoto == null ? null : mPhoto.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Gives 0 when the list is null or empty and the position otherwise, so ids are not stable
		// across list changes.
		return (mPhoto == null || mPhoto.size() == 0) ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QXMediaClip pho = mPhoto.get(position);
		Hori_Hodler h;
		if (convertView == null) {
			h = new Hori_Hodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hori_image_item, null);
			h.image = (ImageView) convertView.findViewById(R.id.iamge_hori_image);
			convertView.setTag(h);
		} else {
			h = (Hori_Hodler) convertView.getTag();
		}
		// Every clip is treated as an image: ".jpg" is replaced by "_m.jpg", for example
		// ".../p.jpg" becomes ".../p_m.jpg".
		ImageLoader.getInstance().displayImage(pho.getUri().replace(".jpg","_m.jpg"), h.image, ImageUtil.options);
		return convertView;
	}

	class Hori_Hodler {
		ImageView image;
		ImageView mp4Icon;
	}
}
