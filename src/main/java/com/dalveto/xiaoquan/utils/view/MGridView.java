/*
 * A GridView that, while hasScrollBar is true, measures its height as large as all its rows need
 * instead of the height its parent gives it, so the grid itself does not scroll.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MGridView extends GridView {
	/**
	 * Public and read in onMeasure. Set it to false, before the next layout pass, to get normal
	 * GridView measuring.
	 */
	public boolean hasScrollBar = true;
	public MGridView(Context context) {
		this(context,null);
	}

	public MGridView(Context context, AttributeSet attrs) {
		super(context,attrs,0);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar){
			// Let the grid take the full height of all its rows
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// A MeasureSpec keeps its mode in the top two bits. Integer.MAX_VALUE >> 2 fits in the
			// remaining size bits, so AT_MOST with this size lets the grid take as much height as
			// its rows need without damaging the mode.
			super.onMeasure(widthMeasureSpec, expandSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		
		
	}
}
