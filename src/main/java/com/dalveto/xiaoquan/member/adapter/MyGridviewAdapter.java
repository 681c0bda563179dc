/*
 * Adapter for a grid of square cells that shows each picked image and then a trailing "add" cell
 * which reports taps through MyGridviewAdapterCallback. Image cells reuse recycled views through a
 * tagged MediaHolder, while the add cell is inflated anew each time.
 */
package com.dalveto.xiaoquan.member.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of picked images, followed by an "add" cell unless 8 images are already present.
 */
public class MyGridviewAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<QXMediaClip> mediaClipList;
	/**
	 * Width and height of every cell, in pixels, applied through AbsListView.LayoutParams.
	 */
	private int mMediaSize;
	private MediaHolder holder;
	private MyGridviewAdapterCallback mCallback;

	public MyGridviewAdapter(Context context, List<QXMediaClip> list,
			int MediaSize,MyGridviewAdapterCallback callback) {
		this.mContext = context;
		this.mediaClipList = list;
		this.mMediaSize = MediaSize;
		this.mCallback=callback;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// For example, a null list gives 1 (only the add cell), 3 clips give 4, and 8 clips give
		// 8, with no add cell.
		return mediaClipList==null ? 1:(mediaClipList.size() ==8?mediaClipList.size():mediaClipList.size()+1);
	}

	@Override
	public Object getItem(int position) {

		if (mediaClipList != null && position < mediaClipList.size()) {
			return mediaClipList.get(position);
		} else {
			// Positions past the clips belong to the add cell, which has no data object.
			return Integer.valueOf(0);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mediaClipList != null && position < mediaClipList.size()) {

			// Add cells carry no tag, so a recycled add cell is replaced by a new image cell
			// instead of being reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater
						.inflate(R.layout.mygridview_item, null);
				holder = new MediaHolder();
				holder.image = (RoundImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			} else {
				holder = (MediaHolder) convertView.getTag();
			}
			// 正式数据
				QXMediaClip mediaClip = mediaClipList.get(position);
				if(mediaClip.isImage())
				{
					if(mediaClip.isCopy())
					{
						ImageLoader.getInstance().displayImage(
								"file://"+ mediaClip.getPath(),
								holder.image, ImageUtil.options);
					}
					else
					{
						ImageLoader.getInstance().displayImage(
								mediaClip.getUri(), holder.image,
								ImageUtil.options);
					}
				}
		} else {
	 
			
			convertView = mInflater.inflate(R.layout.gridview_item_plus, null);	
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Always passes false, since this cell does not stand for an image.
					mCallback.clickImag(false);
					
				}
			});
			if(mediaClipList!=null && mediaClipList.size()==8)
			{
				
				convertView.setVisibility(View.GONE);
			}
			else
			{
				convertView.setVisibility(View.VISIBLE);
			}
		}
		// Every cell is forced to the same square size.
		convertView.setLayoutParams(new AbsListView.LayoutParams(mMediaSize,
				mMediaSize));

		return convertView;
	}
	
	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the grid to
	 * update.
	 */
	public void setListDate(List<QXMediaClip> clips)
	{
		mediaClipList=clips;
	}
	public List<QXMediaClip> getListDate()
	{
		return mediaClipList;
	}

	class MediaHolder {
		RoundImageView image;
	}

	public interface MyGridviewAdapterCallback
	{
		void clickImag(boolean isImag);
	}
	
}
