/*
 * Holds one row that stacks three nested lists on the detail screen: comments, likes and dislikes.
 * The adapters for these lists come from the activity. The row exists only while the activity's
 * picAndFilmData is non-null. getView keeps the current row's holder in a field, and the onClick
 * methods use it to show one list and hide the other two.
 */
package com.caldara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldara.R;
import com.caldara.activity.PicOrFilmDetailActivity;
import com.caldara.view.MediaView;
import com.caldara.view.MyListView;

public class PicAndFilmDetailAdapter extends BaseAdapter {
	private PicOrFilmDetailActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Set by getView and read by the onClick methods. Those methods fail until getView has
	 * produced a row.
	 */
	ViewHolder holder = null;
	public Comment1Adapter comment1Adapter;
	public fansAdapter likeAdapter;
	public fansAdapter nolikeAdapter;
	public MediaView mediaView;

	public PicAndFilmDetailAdapter(PicOrFilmDetailActivity mActivity,
			Comment1Adapter comment1Adapter, fansAdapter likeAdapter,
			fansAdapter nolikeAdapter) {
		this.mActivity = mActivity;
		this.comment1Adapter = comment1Adapter;
		this.likeAdapter = likeAdapter;
		this.nolikeAdapter = nolikeAdapter;
		mInflater = LayoutInflater.from(mActivity);
	}

	public int getCount() {
		// Shows a single row once detail data has loaded, and none before.
		return mActivity.picAndFilmData != null ? 1 : 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Shows only the comment list. The like and dislike lists are hidden.
	 */
	public void onClickComment() {
		holder.list_comment.setVisibility(View.VISIBLE);
		holder.list_like.setVisibility(View.GONE);
		holder.list_nolike.setVisibility(View.GONE);
	}

	/**
	 * Shows only the like list. The comment and dislike lists are hidden.
	 */
	public void onClickLike() {
		holder.list_comment.setVisibility(View.GONE);
		holder.list_like.setVisibility(View.VISIBLE);
		holder.list_nolike.setVisibility(View.GONE);
	}

	/**
	 * Shows only the dislike list. The comment and like lists are hidden.
	 */
	public void onClickNoLike() {
		holder.list_comment.setVisibility(View.GONE);
		holder.list_like.setVisibility(View.GONE);
		holder.list_nolike.setVisibility(View.VISIBLE);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.pic_film_detail_item_list, null);
			holder.list_comment = (MyListView) convertView
					.findViewById(R.id.list_comment);
			holder.list_like = (MyListView) convertView
					.findViewById(R.id.list_like);
			holder.list_nolike = (MyListView) convertView
					.findViewById(R.id.list_nolike);
			// The nested adapters are attached once, when the row is first inflated. A recycled
			// row keeps them, so the owner updates the data through those adapters.
			holder.list_comment.setAdapter(comment1Adapter);
			holder.list_like.setAdapter(likeAdapter);
			holder.list_nolike.setAdapter(nolikeAdapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;

	}

	class ViewHolder {
		MyListView list_comment;
		MyListView list_like;
		MyListView list_nolike;
	}
}
