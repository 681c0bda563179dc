package com.dalveto.xiaoquan.utils.view.AbPullListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that also takes header and footer views, each shown as one full-width row above or
 * below the grid cells. Item click and long-click listeners get positions counted in the set
 * adapter (header rows not counted) and fire only for its cells.
 */
public class HeaderGridView extends GridView {

    private final List<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
    private final List<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
    private HeaderFooterAdapter mWrapAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderViewInfos.add(createInfo(v, data, isSelectable));
        notifyWrapper();
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViewInfos.add(createInfo(v, data, isSelectable));
        notifyWrapper();
    }

    public boolean removeFooterView(View v) {
        for (int i = 0; i < mFooterViewInfos.size(); i++) {
            if (mFooterViewInfos.get(i).view == v) {
                FixedViewInfo info = mFooterViewInfos.remove(i);
                info.container.removeAllViews();
                notifyWrapper();
                return true;
            }
        }
        return false;
    }

    private FixedViewInfo createInfo(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.container = new FullWidthLayout(getContext());
        info.container.addView(v);
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        return info;
    }

    private void notifyWrapper() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = toDataPosition(position);
                if (dataPosition >= 0) {
                    listener.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = toDataPosition(position);
                return dataPosition >= 0 && listener.onItemLongClick(parent, view, dataPosition, id);
            }
        });
    }

    /**
     * Grid position to a position in the set adapter, or -1 for header, footer and filler cells.
     */
    private int toDataPosition(int position) {
        if (mWrapAdapter == null) {
            return -1;
        }
        int dataPosition = position - mHeaderViewInfos.size() * columns();
        return dataPosition >= 0 && dataPosition < mWrapAdapter.wrapped.getCount() ? dataPosition : -1;
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    private static class FixedViewInfo {
        View view;
        ViewGroup container;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a header or footer and measures it over the grid's whole inner width, so the first cell
     * of its row spans all columns.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Lays out header rows, then the set adapter's cells, blanks up to the end of the last row,
     * then footer rows. Each header and footer row is its view in the first cell and blanks in the
     * others.
     */
    private class HeaderFooterAdapter extends BaseAdapter {
        final ListAdapter wrapped;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            return mHeaderViewInfos.size() * columns();
        }

        /** data cells plus the blanks that fill the last data row */
        private int dataCells() {
            int count = wrapped.getCount();
            int cols = columns();
            return (count + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            return headerCells() + dataCells() + mFooterViewInfos.size() * columns();
        }

        /** the header/footer of this cell, or null */
        private FixedViewInfo fixedInfo(int position) {
            int cols = columns();
            if (position < headerCells()) {
                return mHeaderViewInfos.get(position / cols);
            }
            int footerPosition = position - headerCells() - dataCells();
            if (footerPosition >= 0) {
                return mFooterViewInfos.get(footerPosition / cols);
            }
            return null;
        }

        private int dataPosition(int position) {
            int dataPosition = position - headerCells();
            return dataPosition >= 0 && dataPosition < wrapped.getCount() ? dataPosition : -1;
        }

        private boolean isFirstCellOfRow(int position) {
            return position % columns() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            FixedViewInfo info = fixedInfo(position);
            if (info != null) {
                return info.isSelectable && isFirstCellOfRow(position);
            }
            int dataPosition = dataPosition(position);
            return dataPosition >= 0 && wrapped.isEnabled(dataPosition);
        }

        @Override
        public Object getItem(int position) {
            FixedViewInfo info = fixedInfo(position);
            if (info != null) {
                return isFirstCellOfRow(position) ? info.data : null;
            }
            int dataPosition = dataPosition(position);
            return dataPosition >= 0 ? wrapped.getItem(dataPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int dataPosition = dataPosition(position);
            return dataPosition >= 0 ? wrapped.getItemId(dataPosition) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int dataPosition = dataPosition(position);
            // 头尾和空白格不参与复用
            return dataPosition >= 0 ? wrapped.getItemViewType(dataPosition) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FixedViewInfo info = fixedInfo(position);
            if (info != null) {
                if (isFirstCellOfRow(position)) {
                    return info.container;
                }
                return blank(info.container.getHeight());
            }
            int dataPosition = dataPosition(position);
            if (dataPosition >= 0) {
                return wrapped.getView(dataPosition, convertView, parent);
            }
            return blank(0);
        }

        private View blank(int height) {
            View blank = new View(getContext());
            blank.setVisibility(View.INVISIBLE);
            blank.setMinimumHeight(height);
            return blank;
        }
    }
}
