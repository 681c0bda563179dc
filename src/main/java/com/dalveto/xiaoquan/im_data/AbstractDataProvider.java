/*
 * Defines a list data source: item count, lookup by index, removing and moving items, undoing the
 * last removal, and reloading from the database. Each Data item supplies an id, a view type and a
 * text.
 */
package com.dalveto.xiaoquan.im_data;

public abstract class AbstractDataProvider {

    public static abstract class Data{
        public abstract long getId();
        public abstract int getViewType();
        public abstract String getText();
    }

    public abstract int getCount();
    public abstract Data getItem(int index);
    public abstract void removeItem(int position);
    public abstract void moveItem(int fromPosition, int toPosition);
    public abstract int undoLastRemoval();
    public abstract void refreshFromDatabase();
}
