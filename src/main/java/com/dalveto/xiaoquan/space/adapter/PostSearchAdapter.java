/*
 * Binds search-result posts to rows showing the owner name, the formatted creation time and the
 * post content. Rows are recycled through a Holder kept in the view's tag. The content is not set
 * on its view directly but handed to AtLinkText together with that TextView.
 */
package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.utils.AtLinkText;
import com.dalveto.xiaoquan.utils.StringUtil;

import java.util.List;

public class PostSearchAdapter extends BaseAdapter {
	private List<QXPost> mPostList;

	private LayoutInflater mInflater;

	private Context mContext;

	@Override
	public int getCount() {
		return mPostList.size();
	}


	public PostSearchAdapter(Context context, List<QXPost> qxPostList) {
		this.mPostList = qxPostList;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public QXPost getItem(int position) {
		return mPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Only new rows inflate listview_item_post and look up their three text views; recycled
		// rows take them from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listview_item_post, null);
			holder.name = (TextView) convertView.findViewById(R.id.post_username);
			holder.content_post = (TextView) convertView.findViewById(R.id.text_content_post);
			holder.time_post = (TextView) convertView.findViewById(R.id.text_time_post);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		QXPost post = getItem(position);

		holder.name.setText(post.getOwnerName());
		holder.time_post.setText(StringUtil.dataFormat(post.getCreateTime()));

		// A new AtLinkText is built on each bind with the content view, the post text and null as
		// its last argument; the instance itself is not kept.
		new AtLinkText(mContext, holder.content_post, post.getContent(), null);

		return convertView;
	}

	class Holder {
		TextView name, content_post, time_post;
	}
}
