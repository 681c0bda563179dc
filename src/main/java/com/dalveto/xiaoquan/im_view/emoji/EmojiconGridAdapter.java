/*
 * Fills one page of the emoji grid. Every page has exactly PAGER_ICON_COUNT (24) cells, however
 * many emoji it holds. Positions below data.length show an emoji, later positions up to 22 are
 * blank placeholders, and position 23 is the delete button. getItemViewType makes this split, and
 * both getView and the pager's click handler depend on it. When the pager reuses a grid, it swaps
 * in a new slice through setData.
 */
package com.dalveto.xiaoquan.im_view.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalveto.xiaoquan.R;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Emojicon gridview adapter
 */
public class EmojiconGridAdapter extends BaseAdapter {
	/**
	 * View type ids must stay within 0 to TYPE_COUNT - 1, because the grid's view recycling
	 * indexes its caches by them.
	 */
	public static final int TYPE_NULL = 1;
	public static final int TYPE_EMOJI = 0;
	public static final int TYPE_DEL = 2;
	public static final int TYPE_COUNT = 3;
	private final Context context;
	private Emojicon[] data;
	private final LayoutInflater inflater;

	public EmojiconGridAdapter(Context context, Emojicon[] data) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.data = data;
	}

	public void setData(Emojicon[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return EmojiconPagerAdapter.PAGER_ICON_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Past the data, the position is returned boxed as an Integer rather than an Emojicon, so
		// callers must check the view type before casting.
		return position < data.length ? data[position] : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Example for a last page of 20 emoji: positions 0 to 19 are TYPE_EMOJI, 20 to 22
		// TYPE_NULL and 23 TYPE_DEL. A full page of 23 has no blank cells.
		return position < data.length ? TYPE_EMOJI : position < EmojiconPagerAdapter.PAGER_SHOW_EMOJI ? TYPE_NULL : TYPE_DEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int type = getItemViewType(position);

		switch (type) {
			// Blank cells inflate the same layout as emoji so the grid stays even, but they are
			// never given text.
			case TYPE_NULL: // 跟 case TYPE_EMOJI 整合
			case TYPE_EMOJI:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.emojicon_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// 分配 emoji item 的内容
				if (type == TYPE_EMOJI) {
					final Emojicon emojicon = data[position];
					if (emojicon != null) {
						holder.emojiconicon.setText(data[position].getEmoji());
					}
				}
				break;
			case TYPE_DEL:
				if (convertView == null) {
					// No holder is stored, since the delete cell has no content to update when
					// recycled.
					convertView = inflater.inflate(R.layout.im_emoji_item_del, null);
				}
				break;
		}
		return convertView;
	}

	public class ViewHolder {
		public EmojiconTextView emojiconicon;
		public View root;

		public ViewHolder(View view) {
			emojiconicon = (EmojiconTextView) view.findViewById(R.id.emojicon_icon);
			root = view;
		}
	}
}
