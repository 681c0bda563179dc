package com.dalveto.xiaoquan.utils.view.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that also supplies, for each position, a sticky header view and a header id.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
    /**
     * the sticky header view for this item
     *
     * @param position       the position of this header
     * @param convertView    the old view to reuse, if possible. You should check that this view
     *                       is non-null and of an appropriate type before using. If it is not possible to convert
     *                       this view to display the correct data, this method can create a new view.
     * @param parent         the parent ViewGroup that is used for inflation.
     * @return header view for this position
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
    /**
     * Return the id of the header shown for this position.
     */
    long getHeaderId(int position);
}
