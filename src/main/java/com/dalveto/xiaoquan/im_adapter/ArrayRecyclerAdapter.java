/*
 * Keeps the items for a RecyclerView in one list and pairs each change to it with the matching
 * insert or remove notification, so the view updates only the changed range. Every mutator holds a
 * private lock, so a list change and its notify call run as one step; get and getItemCount read
 * without the lock. Subclasses create and bind view holders from the protected list.
 */
package com.dalveto.xiaoquan.im_adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 覆盖 {@link RecyclerView.Adapter} ，提供一个体验较好的子类模板（线程安全）
 *
 * @param <E> item的类型
 */
public abstract class ArrayRecyclerAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final ArrayList<E> list = new ArrayList<>();
    /**
     * Private, so outside code can't hold it; every mutator below synchronizes on it.
     */
    private final Object lock = new Object();

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void add(int location, E object) {
        synchronized (lock) {
            list.add(location, object);
            notifyItemInserted(location);
        }
    }

    public boolean add(E object) {
        synchronized (lock) {
            // Size is taken before adding because it is the new item's index, e.g. a list of 4
            // puts the new item at 4.
            int lastIndex = list.size();
            if (list.add(object)) {
                notifyItemRangeInserted(lastIndex, 1);
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean addAll(int location, @NonNull Collection<? extends E> collection) {
        synchronized (lock) {
            if (list.addAll(location, collection)) {
                // The inserted range starts at location and spans the collection's size, e.g. 3
                // items at 0 notify positions 0 to 2.
                notifyItemRangeInserted(location, collection.size());
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean addAll(@NonNull Collection<? extends E> collection) {
        synchronized (lock) {
            int lastIndex = list.size();
            if (list.addAll(collection)) {
                notifyItemRangeInserted(lastIndex, collection.size());
                return true;
            } else {
                return false;
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            int size = list.size();
            // An empty list sends no notification rather than a zero-width removal.
            if (size > 0) {
                list.clear();
                notifyItemRangeRemoved(0, size);
            }
        }
    }

    public E get(int location) {
        return list.get(location);
    }

    public void removeItem(int position)
    {  synchronized (lock) {
        // Removing shifts later items down by one; notifyItemRemoved lets the view move them up to
        // match.
        list.remove(position);

        notifyItemRemoved(position);
    }
    }
}
