/*
 * Holds a context, an inflater made from it and a list of T. Subclasses only write getView, using
 * inflater to build rows and data for the item at a position.
 */
package com.caldara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over a list of beans: counts and hands out the items of data, and
 * gives subclasses the context and an inflater for getView.
 */
public abstract class IschoolBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> data;

	public IschoolBaseAdapter(Context context, List<T> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return data != null ? data.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
