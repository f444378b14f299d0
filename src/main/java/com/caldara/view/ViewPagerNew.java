/*
 * Holds its pages in a list and serves them through a private adapter that adds and removes those
 * same view objects, so a page's views outlive being paged away. resize inflates a fresh page for
 * each index and sets a new adapter. The views from getListView and getTextViewCenter belong to
 * the pages of the latest resize and have to be fetched again after another one.
 */
package com.caldara.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are pull-to-refresh lists, each with a centred text for an empty list.
 * resize(n) builds the n pages; getListView(i) and getTextViewCenter(i) hand out page i's views.
 */
public class ViewPagerNew extends ViewPager {
	private List<View> pages = new ArrayList<View>();

	public ViewPagerNew(Context context) {
		super(context);
	}

	public ViewPagerNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resize(int count) {
		pages.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			pages.add(inflater.inflate(R.layout.one_pull_to_refresh_listview, null));
		}
		// Every page is kept, so a list keeps its rows and scroll position when paged away.
		setOffscreenPageLimit(Math.max(1, count - 1));
		setAdapter(new PagesAdapter());
	}

	public PullToRefreshListView getListView(int index) {
		// index must be below the count of the latest resize, or the list lookup throws.
		return (PullToRefreshListView) pages.get(index).findViewById(R.id.list_view);
	}

	public TextView getTextViewCenter(int index) {
		return (TextView) pages.get(index).findViewById(R.id.tv_center);
	}

	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// The same view object is added again when the pager re-creates the page, which works
			// because destroyItem removed it.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
