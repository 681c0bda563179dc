/*
 * Splits the emoji array into ViewPager pages of 23, each shown as a 6-column GridView of 24
 * cells, and routes grid clicks to the panel's listener. destroyItem puts removed grids into a
 * pool, and instantiateItem takes one back and swaps in the new slice. As a result, GridViews are
 * created only when the pool is empty. Each grid is given this adapter as its item click listener
 * when it is created. onItemClick asks the clicked grid's own adapter for the cell type to choose
 * between emoji, delete and no action.
 */
package com.dalveto.xiaoquan.im_view.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalveto.xiaoquan.R;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmojiconPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

	public static final int PAGER_LINE_NUM = 6;      // 一行6个
	/**
	 * 23 emoji plus the delete cell make up the 24 cells of PAGER_ICON_COUNT.
	 */
	public static final int PAGER_SHOW_EMOJI = 23;   // 每页显示23个表情。预留最后一个位置给删除按钮
	public static final int PAGER_ICON_COUNT = 24;   // 总的占位数

	private Emojicon[] data;
	private EmojiconPanel.OnEmojiClickListener listener;
	private final Context context;
	private List<GridView> pool = new ArrayList<GridView>();
	private int pages;

	public EmojiconPagerAdapter(Context context, Emojicon[] data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * For 89 emoji, 89 / 23.0 = 3.87, rounded up to 4. Fewer than 23 entries, including an empty
	 * array, give 1 page.
	 */
	@Override
	public int getCount() {
		// 页数 =（Emoj数据总量/PAGER_SHOW_EMOJI）
		if (data.length < PAGER_SHOW_EMOJI)
			pages = 1;
		else
			pages = (int) Math.ceil(data.length / (double) PAGER_SHOW_EMOJI);
		return pages;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example for page 3 of 89: startpos 69, stoppos min(92, 89) = 89, so 20 items are copied
		// into the slice.
		int startpos = position * PAGER_SHOW_EMOJI;
		int stoppos = Math.min(startpos + PAGER_SHOW_EMOJI, data.length);
		Emojicon[] items = new Emojicon[stoppos - startpos];
		for (int i = startpos; i < stoppos; i++) {
			items[i - startpos] = data[i];
		}
		GridView pager = null;
		Iterator<GridView> iter = pool.iterator();
		// A pooled grid already carries this click listener from when it was created, so only its
		// data is replaced.
		if (iter.hasNext()) {
			pager = iter.next();
			iter.remove();
			reusePager(pager, items);
		} else {
			pager = createPager(context, items, PAGER_LINE_NUM);
			pager.setOnItemClickListener(this);
		}
		container.addView(pager);

		return pager;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((GridView) object);
		// The grid is kept for the next instantiateItem rather than discarded.
		pool.add((GridView) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	public void setOnEmojiClickListener(EmojiconPanel.OnEmojiClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmojiconGridAdapter adapter = (EmojiconGridAdapter) parent.getAdapter();
		int itemType = adapter.getItemViewType(position);
		switch (itemType) {
			case EmojiconGridAdapter.TYPE_EMOJI:
				// For TYPE_EMOJI cells, getItem returns the Emojicon, so this cast holds. Blank
				// cells would return an Integer, but the type check keeps them out of this branch.
				Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
				// Requires setOnEmojiClickListener to have been called before the first click.
				listener.OnEmojiClick(emojicon);
				break;
			case EmojiconGridAdapter.TYPE_DEL:
				listener.OnDeleteClick();
				break;
			case EmojiconGridAdapter.TYPE_NULL:
				break;
		}

	}

	private static void reusePager(GridView pager, Emojicon[] items) {
		EmojiconGridAdapter adpater = (EmojiconGridAdapter) pager.getAdapter();
		adpater.setData(items);
		adpater.notifyDataSetChanged();
	}

	private static GridView createPager(Context context, Emojicon[] items, int numColumns) {
		GridView pager = (GridView) LayoutInflater.from(context).inflate(R.layout.emojicon_grid, null);
		// A transparent selector means pressed cells show no highlight.
		pager.setSelector(new ColorDrawable(Color.TRANSPARENT));

		pager.setNumColumns(numColumns);
		EmojiconGridAdapter gridAdapter = new EmojiconGridAdapter(context, items);
		pager.setAdapter(gridAdapter);
		return pager;
	}
}
