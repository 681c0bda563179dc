/*
 * Holds the in-memory list of conversations shown by the message list, reloaded in full from
 * DatabaseManager, with a one-step undo for removals. removeItem remembers the removed item and
 * its position, and undoLastRemoval puts it back and then forgets it, so a second undo returns -1.
 */
package com.dalveto.xiaoquan.im_messagelist;

import com.dalveto.xiaoquan.im_data.AbstractDataProvider;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 会话处理类
 */
public class MessageListDataProvider<T extends AbstractDataProvider.Data> extends AbstractDataProvider {

	private List<T> mData;
	private T mLastRemovedData;
	private int mLastRemovedPosition = -1;

	public MessageListDataProvider() {
		mData = new ArrayList<>();
	}

	@Override
	public void refreshFromDatabase() {
		if(mData != null){
			mData.clear();
			// Replaces the whole list with the database contents; the double cast lets the loaded
			// list go in unchecked as T.
			mData.addAll((Collection<? extends T>) (Collection) DatabaseManager.getInstance().loadConvs());
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public T getItem(int index) {
		// An out-of-range index throws, and on an empty list that means every index.
		if (index < 0 || index >= getCount()) {
			throw new IndexOutOfBoundsException("index = " + index);
		}

		return mData.get(index);
	}

	@Override
	public int undoLastRemoval() {
		if (mLastRemovedData != null) {
			int insertedPosition;
			// If the list has shrunk since the removal, the item goes at the end: removed at 5
			// from a list that now holds 3, it is added at index 3.
			if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
				insertedPosition = mLastRemovedPosition;
			} else {
				insertedPosition = mData.size();
			}

			mData.add(insertedPosition, mLastRemovedData);

			mLastRemovedData = null;
			mLastRemovedPosition = -1;

			return insertedPosition;
		} else {
			return -1;
		}
	}

	@Override
	public void moveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		final T item = mData.remove(fromPosition);

		mData.add(toPosition, item);
		// A move clears the saved position, so an undo still pending after a move appends at the
		// end.
		mLastRemovedPosition = -1;
	}

	@Override
	public void removeItem(int position) {
		final T removedItem = mData.remove(position);

		mLastRemovedData = removedItem;
		mLastRemovedPosition = position;
	}
}
