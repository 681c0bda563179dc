/*
 * Base for adapters that put each row of another adapter inside a view of their own. Each method
 * here answers by delegating to the wrapped adapter, so counts, ids, view types, enabled state and
 * observers all match it, and a subclass must supply getView.
 */
package com.dalveto.xiaoquan.utils.view;

import android.database.DataSetObserver;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * A list adapter that wraps another one: everything but getView is the wrapped adapter's answer
 * (used by StickyListHeadersListView and SwipeMenuListView, which wrap each row in a view of their own).
 */
public abstract class WrappingListAdapter<A extends ListAdapter> implements WrapperListAdapter {
    /**
     * The wrapped adapter; a null one makes every delegating call throw.
     */
    protected final A mAdapter;

    protected WrappingListAdapter(A adapter) {
        mAdapter = adapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    /**
     * View types come straight from the wrapped adapter, so a subclass's getView has to keep to
     * the same set of types.
     */
    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers register on the wrapped adapter, so its data-change notifications reach
        // whoever watches this wrapper.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
