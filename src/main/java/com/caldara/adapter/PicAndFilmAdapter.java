/*
 * Shows pictures and films as square thumbnail tiles, each with a hot count and a film marker.
 * Tapping a tile opens PicOrFilmDetailActivity for a result. The owner loads data through refresh,
 * appendMore, clear and updatapicOrFilmData, which all lock the same monitor. A volatile ref flag
 * lets only one detail screen open until the owner resets it with setRef(false).
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.PicOrFilmDetailActivity;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.util.DrawInfo;

import java.util.ArrayList;
import java.util.List;

public class PicAndFilmAdapter extends BaseAdapter {
	private ArrayList<PicAndFilmBean> picOrFilmData;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Empty arrays used only as monitors: lock guards the open-detail check, and lockList guards
	 * changes to the list.
	 */
	private int[] lock = new int[0];
	private int[] lockList = new int[0];
	/**
	 * Set true when a detail screen is launched, and every later tap is ignored until
	 * setRef(false) clears it.
	 */
	private volatile boolean ref = false;

	public void setRef(boolean ref) {
		this.ref = ref;
	}

	public PicAndFilmAdapter(Activity mactivity) {
		this.mActivity = mactivity;
		picOrFilmData = new ArrayList<PicAndFilmBean>();
		mInflater = LayoutInflater.from(mActivity);
	}

	public int getCount() {
		return picOrFilmData != null ? picOrFilmData.size() : 0;
	}

	public Object getItem(int position) {
		return picOrFilmData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void updatapicOrFilmData(int postion, PicAndFilmBean t) {
		synchronized (lockList) {
			picOrFilmData.set(postion, t);
			notifyDataSetChanged();
		}
	}

	public ArrayList<PicAndFilmBean> getPicAndFilmDateList() {
		return this.picOrFilmData;
	}

	/**
	 * A null or empty list leaves the current data unchanged. Otherwise the data is replaced
	 * entirely, which suits pull-to-refresh.
	 */
	public void refresh(List<PicAndFilmBean> list) {
		synchronized (lockList) {
			if (list != null && list.size() > 0) {
				picOrFilmData.clear();
				picOrFilmData.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds a further page after the current items. A null list is ignored and an empty one still
	 * triggers a redraw.
	 */
	public void appendMore(List<PicAndFilmBean> list) {
		synchronized (lockList) {
			if (list != null) {
				picOrFilmData.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears without notifying, so the owner must notify or refill afterwards.
	 */
	public void clear() {
		synchronized (lockList) {
			picOrFilmData.clear();
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pic_film_item, null);
			holder.rl_pic_film_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic_film_item);
			holder.iv_pic_film = (ImageView) convertView
					.findViewById(R.id.iv_pic_film);
			holder.iv_pic_film_press = (ImageView) convertView
					.findViewById(R.id.iv_pic_film_press);
			holder.iv_film_tip = (ImageView) convertView
					.findViewById(R.id.iv_film_tip);
			holder.tv_pic_film_hot = (TextView) convertView
					.findViewById(R.id.tv_pic_film_hot);
			// Each tile is one third of the screen width and square. The image and its press
			// overlay share that size, so three fit per row.
			int width = DrawInfo.sys_width / 3;
			holder.iv_pic_film.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
			holder.iv_pic_film_press.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PicAndFilmBean bean = picOrFilmData.get(position);
		holder.tv_pic_film_hot.setText(bean.getHot() + "");
		// A value of 1 marks a film, which shows the tip icon. Any other value hides it.
		if (bean.getPicOrFilm() == 1) {
			holder.iv_film_tip.setVisibility(View.VISIBLE);
		} else {
			holder.iv_film_tip.setVisibility(View.GONE);
		}
		MyApplication.finalbitmap.display(holder.iv_pic_film, bean.getPath());
		// The overlay darkens while touched and clears on up or cancel. Returning false leaves the
		// event to the click listener below.
		holder.iv_pic_film_press.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.none_color);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.none_color);
				} else
					v.setBackgroundResource(R.color.none_color2);
				return false;
			}
		});
		holder.iv_pic_film_press.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checking and setting ref under the lock means that quick repeated taps start
				// only one detail activity.
				synchronized (lock) {
					if (!ref) {
						ref = true;
						Intent i = new Intent(mActivity,
								PicOrFilmDetailActivity.class);
						Bundle b = new Bundle();
						b.putInt("id", bean.getId());
						b.putSerializable("bean", bean);
						b.putInt("postion", position);
						i.putExtras(b);
						// Request code 4 and the position in the extras let the result be written
						// back through updatapicOrFilmData.
						mActivity.startActivityForResult(i, 4);
						mActivity.getParent().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
		return convertView;

	}

	class ViewHolder {
		RelativeLayout rl_pic_film_item;
		ImageView iv_pic_film;
		ImageView iv_pic_film_press;
		ImageView iv_film_tip;
		TextView tv_pic_film_hot;
	}
}
