/*
 * Inflates one labeled row into itself and stamps it with an index: the label's view id becomes a
 * fixed base plus that index, and the row's tag holds the same index, so callers can find either
 * by number.
 */
package com.dalveto.xiaoquan.space.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;

public class DrawItemView extends LinearLayout {

    int mIdNum;
    Context context;

    public DrawItemView(Context context, AttributeSet attrs, int idNum) {
        super(context, attrs);
        this.context = context;
        // The index is stored before init runs because init reads it for both the label id and the
        // tag.
        this.mIdNum = idNum;
        init();
    }

    public DrawItemView(Context context, int idNum) {
        this(context, null, idNum);
    }

    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mRootView = mInflater.inflate(R.layout.add_draw_item, this, true);
        TextView txt = (TextView) mRootView.findViewById(R.id.txt_label);
        // each item label gets a distinct id offset by its index
        txt.setId(2131689485 + mIdNum);
        // The tag is an autoboxed Integer, so code reading getTag() must cast it back to Integer.
        setTag(mIdNum);
    }
}
