/*
 * Answers getCount, getItem and getItemId from one list that is kept by reference, so changes to
 * that list appear once the adapter is notified.
 */
package com.galreren.makeup.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list of T; subclasses only build the row views in getView.
 */
public abstract class BaseAbstactApdater<T> extends BaseAdapter {
	protected List<? extends T> mItems;

	public BaseAbstactApdater(List<? extends T> pItems) {
		mItems = pItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int pPosition) {
		return mItems.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// Ids are plain positions, so they change when items are inserted or removed.
		return pPosition;
	}

}
