/*
 * Wheel of text items: setAdapter wraps a plain text WheelAdapter in a TextItemAdapter, which the
 * base wheel draws as centred TextViews, each with the label appended and in the set text size.
 * The label and size are fields read each time an item view is made. Change listeners are wrapped
 * so that they receive this wheel.
 */
package com.dalveto.xiaoquan.utils.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalveto.xiaoquan.utils.WheelWeidget.AbstractWheelAdapter;

/**
 * Wheel of text items from a WheelAdapter, each shown with an optional label after it (such as
 * "年"). It turns like the wheel of WheelWeidget, which it is built on.
 */
public class WheelView extends com.dalveto.xiaoquan.utils.WheelWeidget.WheelView {

    /**
     * Kept so getAdapter can hand back the text adapter, for example for comparing item counts,
     * and so a new label or size can rebuild the view adapter.
     */
    private WheelAdapter adapter;
    private String label;
    private int textSize;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setViewAdapter(new TextItemAdapter(adapter));
    }

    /**
     * Text put after each item.
     */
    public void setLabel(String label) {
        this.label = label;
        // Before setAdapter only the field is stored, and the later setAdapter picks it up;
        // afterwards a fresh view adapter is handed to the wheel.
        if (adapter != null) {
            setViewAdapter(new TextItemAdapter(adapter));
        }
    }

    /**
     * Item text size in px; 0 keeps the default.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (adapter != null) {
            setViewAdapter(new TextItemAdapter(adapter));
        }
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        addChangingListener(new com.dalveto.xiaoquan.utils.WheelWeidget.OnWheelChangedListener() {
            @Override
            public void onChanged(com.dalveto.xiaoquan.utils.WheelWeidget.WheelView wheel, int oldValue, int newValue) {
                // Passes this subclass instance, not the base wheel the event came from, so
                // callers can use getAdapter on it.
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }

    private class TextItemAdapter extends AbstractWheelAdapter {
        private final WheelAdapter textAdapter;

        TextItemAdapter(WheelAdapter textAdapter) {
            this.textAdapter = textAdapter;
        }

        @Override
        public int getItemsCount() {
            return textAdapter.getItemsCount();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // A new TextView is made for every item; convertView is not reused.
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF333333);
            // A size of 0, for example when the WheelMain screen height was never set, falls back
            // to 18sp; a screen height of 1920 gives 1920 / 100 * 3 = 57 px.
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            // 8dp on each side, which is 16 px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            String text = textAdapter.getItem(index);
            // Item "12" with label "月" shows "12月".
            textView.setText(label == null ? text : text + label);
            return textView;
        }
    }
}
