/*
 * Builds the tabbed smiley panel: a ViewPager under a tab strip, where the first page is the
 * built-in emoji panel and each later page is a SmileyGridView for one smiley set from
 * SmileyManager. UpdateData rebuilds the list of sets and the adapter, and no pages appear until
 * it is called. Pages are created lazily and receive whatever click listeners are set at that
 * moment. An icon in the layout opens SmileyManageActivity.
 */
package com.dalveto.xiaoquan.im_view.smiley;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.SmileyManageActivity;
import com.dalveto.xiaoquan.im_data.SmileyManager;
import com.dalveto.xiaoquan.im_view.emoji.EmojiconPanel;

import java.util.ArrayList;

/**
 * Layout of SmileyPanel.
 *
 */
public class SmileyPanel extends LinearLayout {
	private Context mContext;
	private View mLayoutView;
	private ViewPager mViewPager;
	/**
	 * Bound to the pager in UpdateData; it gets tab icons from the adapter through IconTabFromNet.
	 */
	PagerSlidingTabStrip mPagerSlidingTabs;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Page data in tab order; after UpdateData, index 0 holds the emoji entry.
	 */
	private ArrayList<SmileyManager.SmileyData> mSmileyDataList = new ArrayList<SmileyManager.SmileyData>();

	EmojiconPanel.OnEmojiClickListener onEmojiClickListener;
	SmileyGridView.OnSmileyClickListener onSmileyClicklistener;

	public SmileyPanel(Context context) {
		super(context);
		init(context);
	}

	public SmileyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmileyPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mLayoutView = LayoutInflater.from(context).inflate(R.layout.smiley_panel, this);

		mViewPager = (ViewPager)mLayoutView.findViewById(R.id.viewpager);
		mPagerSlidingTabs = (PagerSlidingTabStrip)mLayoutView.findViewById(R.id.tabs);
		ImageView smileyManage = (ImageView)mLayoutView.findViewById(R.id.id_smileyManage);
		// Tapping the manage icon starts SmileyManageActivity from this view's context.
		smileyManage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SmileyManageActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	public void setEmojiClickListener(EmojiconPanel.OnEmojiClickListener listener) {
		onEmojiClickListener = listener;
	}

	public void setSmileyClickListener(SmileyGridView.OnSmileyClickListener listener) {
		onSmileyClicklistener = listener;
	}

	public void UpdateData() {
		if(mSmileyDataList != null) {
			mSmileyDataList.clear();
		} else {
			mSmileyDataList = new ArrayList<>();
		}
		// A non-empty list from the manager replaces the local one; otherwise the cleared list
		// stays, and the panel ends up with only the emoji tab.
		ArrayList<SmileyManager.SmileyData> tempDataList = SmileyManager.getInstance().getSmileyDataList();
		if(tempDataList != null && !tempDataList.isEmpty()) {
			mSmileyDataList = tempDataList;
		}
		// 添加默认的Emojicon表情
		SmileyManager.SmileyData emojiData = new SmileyManager.SmileyData();
		emojiData.directory = "emoji";
		emojiData.smileyIconUrl = "http://web-01.kssws.ks-cdn.com/387039D26EBF8E75758AE84DBC462B04.gif";
		// The emoji entry is inserted at index 0, which shifts the sets by one: with 3 sets the
		// count is 4, tab 0 is emoji and tabs 1 to 3 are the sets.
		mSmileyDataList.add(0, emojiData);
		// A new adapter is set and the tab strip is bound again so that the tabs match the rebuilt
		// list.
		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		mPagerSlidingTabs.setViewPager(mViewPager);
	}

	public class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabFromNet {
		@Override
		public int getCount() {
			return mSmileyDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public String getPageIconResUrl(int position) {
			// Positions outside the list return null instead of throwing.
			if(position >= 0 && mSmileyDataList.size() > position) {
				return mSmileyDataList.get(position).smileyIconUrl;
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Position 0 always gets the emoji panel, whatever its entry holds; every other
			// position gets a grid for its own set.
			switch(position) {
			case 0:
				view = createEmojiconPanel();
				break;
			default:
				view = createSmileyGridView(mSmileyDataList.get(position));
				break;
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are not cached; returning to a tab rebuilds its page through instantiateItem.
			container.removeView((View)object);
		}

		private EmojiconPanel createEmojiconPanel() {
			EmojiconPanel emojiconPanel = new EmojiconPanel(mContext);
			// The listener field is read when the page is created, so pages built before a setter
			// call do not get the new listener.
			emojiconPanel.setEmojiClickListener(onEmojiClickListener);
			return emojiconPanel;
		}

		private SmileyGridView createSmileyGridView(SmileyManager.SmileyData smileyData) {
			SmileyGridView smileyGridView = new SmileyGridView(mContext);
			smileyGridView.initData(smileyData);
			smileyGridView.setSmileyClickListener(onSmileyClicklistener);
			return smileyGridView;
		}
	}

}
