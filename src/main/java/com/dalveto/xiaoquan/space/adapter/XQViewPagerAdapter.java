package com.dalveto.xiaoquan.space.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.view.MGridView;

import java.util.ArrayList;
import java.util.List;

public final class XQViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<QXSpace> joinSpaceList;
	private int width;
	public interface GridViewOnItemListener{
		void onItemClickListener(int page,int position);
		void onItemLongClickListener(int page,int position);
	}
	
	private GridViewOnItemListener gridViewOnItemClickListener;
	
	public XQViewPagerAdapter(Context context, List<QXSpace> list,GridViewOnItemListener listener,int width) {
		this.mContext = context;
		this.joinSpaceList = list;
		this.width = width;
		this.gridViewOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// Page count is the list size divided by 6, rounded up. 13 spaces give 3 pages, 12 give 2,
		// and 0 give none.
		return joinSpaceList.size() % 6 > 0 ? joinSpaceList.size() / 6 + 1 : joinSpaceList.size() / 6;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own view, returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getGridView(position);
		container.addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
		// pages always reflect the current list.
		return POSITION_NONE;
	}

	private View getGridView(final int position) {
		MGridView mGridView = new MGridView(mContext);
		mGridView.setNumColumns(3);
		// Three columns per page, each receiving a third of the pager width.
		mGridView.setAdapter(new XQJoinSpaceGridViewAdapter(mContext, getJoinSpaceList(position),width/3));
		mGridView.setSelector(R.drawable.grid_view_item_selector_xml);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				if(gridViewOnItemClickListener!=null){
					// The listener receives the page index and the index within that page. The
					// list index is page * 6 + p.
					gridViewOnItemClickListener.onItemClickListener(position, p);
				}
			}
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int p, long id) {
				if(gridViewOnItemClickListener!=null){
					gridViewOnItemClickListener.onItemLongClickListener(position, p);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		
		return mGridView;
	}

	private List<QXSpace> getJoinSpaceList(int position) {
		List<QXSpace> tempList = new ArrayList<QXSpace>();
		// This takes the slice from position*6 up to position*6+6 or the list end, whichever comes
		// first. Page 2 of 13 spaces holds only index 12.
		for (int i = position * 6; i < position * 6 + 6 && i < joinSpaceList.size(); i++) {
			tempList.add(joinSpaceList.get(i));
		}
		return tempList;
	}
}
