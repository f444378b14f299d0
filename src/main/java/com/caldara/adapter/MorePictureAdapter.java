/*
 * Feeds a grid of image thumbnails from a list of ImageBean records that callers replace with
 * refresh, extend with appendMore or shrink with remove. Each of these three locks on the adapter
 * and notifies the view only when the list actually changed or was reset. Each cell is a square a
 * third of DrawInfo.sys_width wide, its image loaded through the shared finalbitmap loader.
 * Tapping a cell's overlay opens PictureDetailsActivity with the whole list, the tapped position,
 * the total image count and the owner uid. getLastTime reports the creation time of the last
 * entry.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.PictureDetailsActivity;
import com.caldara.bean.ImageBean;
import com.caldara.util.DrawInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MorePictureAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ImageBean> mList = new ArrayList<ImageBean>();
	private int width;
	private int totalimage;
	private int owneruid;

	public MorePictureAdapter(Activity context, int totalimage, int uid) {
		mContext = context;
		this.totalimage = totalimage;
		this.owneruid = uid;
		// Cells are width by width, so a sys_width of 1080 gives 360-pixel squares and three fit
		// across.
		width = DrawInfo.sys_width / 3;
	}

	public List<ImageBean> getImageList() {
		return mList;
	}

	/**
	 * Returns 0 for an empty list, because get(-1) throws and the exception is swallowed.
	 */
	public long getLastTime() {
		long result = 0;
		try {
			result = mList.get(mList.size() - 1).getCreatetime();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The scan runs over the whole list, so if several beans share the id the last match is
	 * removed; with no match it returns false and skips the notify.
	 */
	public boolean remove(int imageid) {
		synchronized (this) {
			int index = -1;
			for (int i = 0; i < mList.size(); i++) {
				ImageBean imagetemp = mList.get(i);
				if (imagetemp.getId() == imageid) {
					index = i;
				}
			}
			if (index >= 0) {
				mList.remove(index);
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
	}

	/**
	 * Clearing first means a null argument leaves the grid empty rather than unchanged.
	 */
	public void refresh(List<ImageBean> image) {
		synchronized (this) {
			mList.clear();
			if (image != null)
				mList.addAll(image);
			notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty batch leaves both the list and the view untouched, with no notify.
	 */
	public void appendMore(List<ImageBean> messages) {
		synchronized (this) {
			if (messages != null && messages.size() > 0) {
				mList.addAll(messages);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only intents built after this call see the new total; the grid is not notified.
	 */
	public void setTotalimage(int totalimage){
		this.totalimage = totalimage;
	}
	@Override
	public void notifyDataSetChanged() {
		Log.i("MorePictureAdapter", "notifyDataSetChanged");
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(
					R.layout.iamge_item, null);

			viewHolder.uPicImg = (ImageView) v
					.findViewById(R.id.image_item_holder);
			viewHolder.tv_more_or_photo = (TextView) v
					.findViewById(R.id.tv_show_more);
			viewHolder.zone_pic_item_holder_tran = (ImageView) v
					.findViewById(R.id.image_item_holder_tran);
			viewHolder.uplode_photo_progress = (TextView) v
					.findViewById(R.id.uplode_image_progress);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,
					width);
			v.setLayoutParams(lp);
			v.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) v.getTag();
		final ImageBean iBean = mList.get(position);
		// Both labels are hidden on every bind, so a recycled cell never carries them over.
		viewHolder.uplode_photo_progress.setVisibility(View.GONE);
		viewHolder.tv_more_or_photo.setVisibility(View.GONE);
		MyApplication.finalbitmap.display(viewHolder.uPicImg,iBean.getUrl());
		// The listener is replaced on each bind so it captures this call's position rather than
		// the one the recycled view last showed.
		viewHolder.zone_pic_item_holder_tran
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PictureDetailsIntent(position);
					}
				});

		return v;
	}

	public void PictureDetailsIntent(final int position) {
		Intent intent = new Intent(mContext, PictureDetailsActivity.class);
		intent.putExtra("CURRENT_POSITION", position);
		intent.putExtra("TOTAL_IMAGE", totalimage);
		// The backing ArrayList travels as a Serializable extra, so every ImageBean in it must be
		// serializable as well.
		intent.putExtra("IMAGE_LIST", (Serializable) this.mList);
		intent.putExtra("IMAGE_OWNER", owneruid);
		mContext.startActivity(intent);
		// When this activity runs inside a parent activity, the slide transition is applied
		// through the parent; otherwise it is applied directly.
		if (this.mContext.getParent() != null) {
			mContext.getParent().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			mContext.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}

	private class ViewHolder {
		ImageView uPicImg;
		TextView tv_more_or_photo;
		ImageView zone_pic_item_holder_tran;
		TextView uplode_photo_progress;
	}

}
