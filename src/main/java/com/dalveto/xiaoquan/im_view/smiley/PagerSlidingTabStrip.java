/*
 * Keeps a horizontal row of fixed-width tabs in step with a ViewPager. setViewPager must come
 * first, because notifyDataSetChanged reads the pager's adapter and builds the tabs from it; it
 * must be called again when the adapter's pages change. Selection flows both ways: a tab click
 * sets the pager's item, and the pager's page-selected callback calls selectTab. selectTab marks
 * the tab selected, scrolls it toward the middle and asks for the redraw in which onDraw paints
 * the underline under currentPosition.
 */
package com.dalveto.xiaoquan.im_view.smiley;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Scrolling row of tabs for a ViewPager, one per page: an icon loaded from the adapter's URL when
 * the adapter is an IconTabFromNet, else the page title. A tap on a tab shows its page; the current
 * page's tab is underlined and kept in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Index of the underlined tab, set only by selectTab and read by onDraw.
     */
    private int currentPosition = 0;
    private int tabWidth;
    private int indicatorHeight;

    /**
     * Keeps the tabs in step however the page changes, whether by swipe, by tab click or in code.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A scroll view does not run onDraw by default; without this line the underline would
        // never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Every tab is 56dp wide; selectTab's centring and the icon padding are both derived from
        // this width.
        tabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFFFF8A00);
    }

    public void setViewPager(ViewPager pager) {
        // The listener is taken off the old pager, so that pager no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // The adapter decides the tab type, so all tabs are icons or all are titles.
            if (adapter instanceof IconTabFromNet) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Padding is a sixth of the tab width. A 168px tab gets 28px on each side, which
                // leaves 112px for the icon.
                int padding = tabWidth / 6;
                icon.setPadding(padding, padding, padding, padding);
                ImageLoader.getInstance().displayImage(((IconTabFromNet) adapter).getPageIconResUrl(i), icon);
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(adapter.getPageTitle(i));
                tab = text;
            }
            // The click listener needs a final copy of i. setCurrentItem fires onPageSelected when
            // the page actually changes, and that callback moves the underline.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Right after a rebuild the new tabs have not been laid out, so their left edges read 0
        // and this call scrolls to the start.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        currentPosition = position;
        // getChildAt returns null for a position with no tab; then only currentPosition is
        // recorded and the strip is redrawn.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                tabsContainer.getChildAt(i).setSelected(i == position);
            }
            // Aims to put the tab in the middle. With a 360px strip, a 168px tab at left 672
            // scrolls to 672 - 96 = 576, and max keeps the first tabs from asking for a negative
            // scroll.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tabWidth) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            int height = getHeight();
            // The underline is as wide as the tab and indicatorHeight tall at the bottom of the
            // strip, drawn in the same coordinates as the tabs so it moves with them.
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, indicatorPaint);
        }
    }

    /**
     * 以网络图片作为标签图标的适配器
     */
    public interface IconTabFromNet {
        /**
         * The returned URL goes unchanged to ImageLoader for the tab at that position.
         */
        String getPageIconResUrl(int position);
    }
}
