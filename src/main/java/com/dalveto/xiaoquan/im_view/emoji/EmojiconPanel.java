/*
 * A LinearLayout that inflates a ViewPager and a dot indicator into itself, then fills the pager
 * with EmojiData.DATA through EmojiconPagerAdapter. The dots are sized to the page count, follow
 * the selected page, and are hidden when there is only one page. Callers attach an
 * OnEmojiClickListener through setEmojiClickListener after construction. It is passed down to the
 * pager adapter, which calls it for emoji and delete cells.
 */
package com.dalveto.xiaoquan.im_view.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_view.smiley.DotsView;
import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconPanel extends LinearLayout {

	/**
	 * Interface for an OnEmojiClickListener to be notified when user clicked on
	 * an emoji or when deletes the emoji.
	 */
	public interface OnEmojiClickListener {
		void OnEmojiClick(Emojicon emojicon);

		void OnDeleteClick();
	}

	private DotsView mDots;
	private ViewPager mEmojViewPager;
	private View mLayoutView;
	private Context mContext;

	public EmojiconPanel(Context context) {
		super(context);
		init(context);
	}

	public EmojiconPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EmojiconPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as the parent attaches the layout's views as children of the panel,
		// so the lookups below find them.
		mLayoutView = inflater.inflate(R.layout.smiley_grid_view, this);
		mEmojViewPager = (ViewPager) mLayoutView.findViewById(R.id.viewpager);
		mDots = (DotsView) mLayoutView.findViewById(R.id.dots);

		//分配数据
		initData();
	}

	// 外显数据
	public void initData() {
		// Each call installs a fresh adapter, so a listener set earlier through
		// setEmojiClickListener must be set again after calling this.
		EmojiconPagerAdapter pageradapter = new EmojiconPagerAdapter(mContext, EmojiData.DATA);
		mEmojViewPager.setAdapter(pageradapter);
		mDots.setCount(pageradapter.getCount());
		// Page 0 is selected at start, matching the ViewPager's initial page.
		mDots.dotSelect(0);
		//只有一页，隐藏
		mDots.setVisibility((1 == pageradapter.getCount()) ? View.GONE : View.VISIBLE);

		mEmojViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mDots.dotSelect(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void setEmojiClickListener(OnEmojiClickListener onEmojiClickListener) {
		// The listener goes to whichever adapter is currently installed, which init always sets to
		// an EmojiconPagerAdapter.
		EmojiconPagerAdapter adapter = (EmojiconPagerAdapter) mEmojViewPager.getAdapter();
		adapter.setOnEmojiClickListener(onEmojiClickListener);
	}
}
