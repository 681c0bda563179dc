/*
 * Shows one smiley set as a swipeable series of grid pages, with a row of dots marking the current
 * page. initData splits the set's cell list into pages of PAGER_SHOW_NUM cells and then calls
 * updatePanelView, which sets up the dots and gives the ViewPager an adapter that builds one
 * GridView per page. Pages the pager drops go into a pool and are later refilled with new page
 * data instead of being inflated again. A tap on a cell becomes a content URL, which goes to the
 * listener from setSmileyClickListener along with a display size. Nothing is shown until initData
 * receives a non-empty set.
 */
package com.dalveto.xiaoquan.im_view.smiley;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_data.SmileyManager;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmileyGridView extends LinearLayout {
	/**
	 * Cells per page; createPager uses 4 columns, so a full page is two rows.
	 */
	public static final int PAGER_SHOW_NUM = 8;
	private Context mContext;
	private ViewPager mSmileyViewPager;
	private View mLayoutView;
	private DotsView mDots;
	private ViewPagerAdapter mViewPagerAdapter;
	private OnSmileyClickListener mSmileyClickListener;
	private SmileyManager.SmileyData mSmileyData;
	/**
	 * Page count, 0 until initData accepts data; the pager adapter's getCount returns it.
	 */
	private int mPageNum;
	/**
	 * The set's full cell list; each page shows one index slice of it.
	 */
	private ArrayList<SmileyManager.SmileyCellData> mSmileyCellDatas;

	public SmileyGridView(Context context) {
		super(context);
		init(context);
	}

	public SmileyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmileyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Inflating with this view as the root attaches the layout's children here, so the lookups
		// below search this view.
		mLayoutView = LayoutInflater.from(context).inflate(R.layout.smiley_grid_view, this);

		mSmileyViewPager = (ViewPager)mLayoutView.findViewById(R.id.viewpager);
		mDots = (DotsView)mLayoutView.findViewById(R.id.dots);

	}

	public void initData(SmileyManager.SmileyData smileyData) {
		// Null or empty data returns early and leaves the fields and pages unchanged.
		if(smileyData == null || smileyData.smileyDataList == null || smileyData.smileyDataList.isEmpty()) {
			return;
		}
		this.mSmileyData = smileyData;
		this.mSmileyCellDatas = this.mSmileyData.smileyDataList;
		// Ceiling division: 17 cells give ceil(17/8) = 3 pages and 16 give 2; the list is
		// non-empty here, so there is at least one page.
		this.mPageNum = (int)Math.ceil(1.0 * this.mSmileyCellDatas.size() / PAGER_SHOW_NUM);
		updatePanelView();
	}

	public void setSmileyClickListener(OnSmileyClickListener listener) {
		this.mSmileyClickListener = listener;
	}

	private void updatePanelView() {
		// The highlight starts on dot 0 to match the pager's first page; with a single page the
		// dots are hidden because there is nowhere to swipe.
		mDots.setCount(mPageNum);
		mDots.dotSelect(0);
		mDots.setVisibility(1 == mPageNum ? GONE : VISIBLE);

		mViewPagerAdapter = new ViewPagerAdapter();
		mSmileyViewPager.setAdapter(mViewPagerAdapter);
		// Moves the dot highlight to match each page the user swipes to.
		mSmileyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mDots.dotSelect(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public interface OnSmileyClickListener {
		public void OnSmileyClick(String url, int width, int height);
	}

	/**
	 * Creates grid pages when the pager needs them and also handles item clicks for every grid it
	 * creates.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Grids removed by destroyItem, kept for reuse by instantiateItem.
		 */
		private List<GridView> gridViewPool = new ArrayList<>();

		@Override
		public int getCount() {
			return mPageNum;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Page slice bounds: with 17 cells, page 2 starts at 16 and ends at min(24, 17) = 17,
			// so it holds one cell.
			int startIndex = position * PAGER_SHOW_NUM;
			int end = Math.min(startIndex + PAGER_SHOW_NUM, mSmileyCellDatas.size());
			ArrayList<SmileyManager.SmileyCellData> onePageData = new ArrayList<>();
			for(int index = startIndex; index < end; index++) {
				onePageData.add(mSmileyCellDatas.get(index));
			}

			final Iterator<GridView> iterator = gridViewPool.iterator();
			GridView smileyPager;
			if(iterator.hasNext()) {
				smileyPager = iterator.next();
				// The grid is taken out of the pool so it cannot be handed out again while it is
				// on screen.
				iterator.remove();
				reusePager(smileyPager, onePageData);

			} else {
				// A new grid gets 4 columns and this adapter as its click listener; a pooled grid
				// already has both from when it was created.
				smileyPager = createPager(onePageData, 4);
				smileyPager.setOnItemClickListener(this);
			}
			container.addView(smileyPager);
			return smileyPager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((GridView)object);
			// The removed grid goes back to the pool for the next instantiateItem.
			gridViewPool.add((GridView)object);
		}

		private GridView createPager(ArrayList<SmileyManager.SmileyCellData> onePageData, int numColumns) {
			GridView gridView = (GridView)LayoutInflater.from(mContext).inflate(R.layout.emojicon_grid, null);

			// A transparent selector hides the grid's default press highlight.
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setNumColumns(numColumns);

			GridViewAdapter gridViewAdapter = new GridViewAdapter(onePageData);
			gridView.setAdapter(gridViewAdapter);

			return gridView;
		}

		private void reusePager(GridView pager, ArrayList<SmileyManager.SmileyCellData> onePageData) {
			// Every pooled grid was built by createPager, so its adapter is a GridViewAdapter;
			// notifyDataSetChanged redraws it with the new slice.
			GridViewAdapter adapter = (GridViewAdapter)pager.getAdapter();
			adapter.setData(onePageData);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The cell is looked up in the tapped grid's own page slice, not in the full list.
			SmileyManager.SmileyCellData smileyCellData = (SmileyManager.SmileyCellData)adapterView
					.getItemAtPosition(position);
			String contentUrl = SmileyManager.createSmileyContentUrl(smileyCellData);

			// With no URL or no listener, the tap does nothing.
			if(contentUrl == null || mSmileyClickListener == null) {
				return;
			}
			// Cells with a non-null cellGameDataList are reported at 180 by 180; all others are
			// reported at 240 by 240.
			if(null != smileyCellData.cellGameDataList) {
				mSmileyClickListener.OnSmileyClick(contentUrl, 180, 180);
			} else {
				mSmileyClickListener.OnSmileyClick(contentUrl, 240, 240);
			}
		}

		/**
		 * Adapter for one page of cells; setData replaces its list when its grid is reused.
		 */
		private class GridViewAdapter extends BaseAdapter {
			ArrayList<SmileyManager.SmileyCellData> onePageData;
			private ViewHolder viewHolder;
			private LayoutInflater inflater;

			public GridViewAdapter(ArrayList<SmileyManager.SmileyCellData> onePageData) {
				this.onePageData = onePageData;
				this.inflater = LayoutInflater.from(mContext);
			}

			@Override
			public int getCount() {
				return onePageData.size();
			}

			@Override
			public Object getItem(int arg0) {
				// A position past the end returns null instead of throwing.
				return (onePageData != null && onePageData.size() > arg0) ? onePageData.get(arg0) : null;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Views for a cell are inflated and looked up only once; a recycled view brings
				// its holder back through the tag.
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.smiley_grid_item, null);
					viewHolder = new ViewHolder();
					viewHolder.iconImageView = (ImageView)convertView.findViewById(R.id.smiley_icon);
					viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.smiley_name);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder)convertView.getTag();
				}
				// Title and icon are set on every call, because a recycled view may still show
				// another cell's content.
				viewHolder.nameTextView.setText(onePageData.get(position).cellTitle);
				PhotoUtils.displayAvatarImage(viewHolder.iconImageView, onePageData.get(position).cellIconUrl);
				return convertView;
			}

			public void setData(ArrayList<SmileyManager.SmileyCellData> onePageData) {
				this.onePageData = onePageData;
			}

			public class ViewHolder {
				public ImageView iconImageView;
				public TextView nameTextView;
			}
		}
	}
}
