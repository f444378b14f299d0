/*
 * Lays channels out as a grid inside a list, packing `columns` channels into each row. Each row is
 * a horizontal LinearLayout holding one inflated section_item per column, with square cells sized
 * from the screen width. add and setColumns change the backing list under the adapter's own lock
 * and notify observers. getView maps a row to channel indexes, fills or hides each cell, and drops
 * channels whose id is 0. Tapping a cover opens BaguaSectionActivity with the channel name.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.BaguaSectionActivity;
import com.caldara.bean.Channel;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	private Activity context;
	private List<Channel> channelList = new ArrayList<Channel>();
	private LinearLayout.LayoutParams item_lp;
	private int columns = 3;

	public List<Channel> getChannelList() {
		return channelList;
	}

	/**
	 * With reset true the list is cleared first, so passing null or an empty list with reset
	 * empties the grid; observers are notified in every case.
	 */
	public void add(List<Channel> channelList, boolean reset) {
		synchronized (this) {
			if (reset) {
				this.channelList.clear();
			}
			if (channelList != null && channelList.size() > 0) {
				this.channelList.addAll(channelList);
			}
			notifyDataSetChanged();
		}
	}

	public void setColumns(int columns) {
		synchronized (this) {
			// Non-positive or unchanged counts are ignored, so rows and cell sizes are only
			// rebuilt on a real change.
			if (columns > 0 && this.columns != columns) {
				this.columns = columns;
				// The list is emptied and observers notified, then refilled and notified again, so
				// the view first sees zero rows before seeing rows laid out for the new column
				// count.
				List<Channel> channelListTemp = new ArrayList<Channel>();
				channelListTemp.addAll(channelList);
				channelList.clear();
				// Cell side is the screen width minus a 26dp margin (converted by Sys.Dp2Px),
				// divided by columns; e.g. width 1080, margin 78 and 3 columns give 334-pixel
				// squares.
				int viewWidth = (DrawInfo.sys_width - Sys.Dp2Px(context, 26)) / columns;
				item_lp = new LinearLayout.LayoutParams(viewWidth, viewWidth);
				item_lp.weight = 1;
				notifyDataSetChanged();
				channelList.addAll(channelListTemp);
				notifyDataSetChanged();
			}
		}
	}

	public ChannelListAdapter(Activity context, int column) {
		this.context = context;
		// Zero or negative column counts fall back to 3.
		if (column > 0)
			this.columns = column;
		else
			this.columns = 3;
		int viewWidth = (DrawInfo.sys_width - Sys.Dp2Px(context, 26)) / columns;
		item_lp = new LinearLayout.LayoutParams(viewWidth, viewWidth);
		item_lp.weight = 1;
	}

	public ChannelListAdapter(Activity context) {
		this(context, 3);
	}

	@Override
	public int getCount() {
		// Each list row holds `columns` channels, rounded up; e.g. 7 channels in 3 columns give 3
		// rows, the last with one filled cell.
		return (int) Math.ceil(channelList.size() / (float) columns);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		List<ViewHolder> holderList = null;
		// A recycled row is reused only if it holds as many cells as the current column count,
		// because setColumns can change that count after rows were built.
		if (convertView == null || ((List<ViewHolder>) convertView.getTag()).size() != columns) {
			holderList = new ArrayList<ViewHolder>();
			convertView = new LinearLayout(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			for (int column = 0; column < columns; column++) {
				ViewHolder holder = new ViewHolder();
				holder.contentView = context.getLayoutInflater().inflate(R.layout.section_item, parent, false);
				holder.iv_section_tag = (ImageView) holder.contentView.findViewById(R.id.iv_section_tag);
				holder.iv_section_cover = (ImageView) holder.contentView.findViewById(R.id.iv_section_cover);
				holder.iv_section_cover_selector = (ImageView) holder.contentView.findViewById(R.id.iv_section_cover_selector);
				holder.tv_section_name = (TextView) holder.contentView.findViewById(R.id.tv_section_name);
				holder.tv_section_content_num = (TextView) holder.contentView.findViewById(R.id.tv_section_content_num);
				holder.tv_new_count = (TextView) holder.contentView.findViewById(R.id.tv_new_count);
				holder.rl_text_background = (RelativeLayout) holder.contentView.findViewById(R.id.rl_text_background);
				((LinearLayout) convertView).addView(holder.contentView, item_lp);
				holderList.add(holder);
			}
			convertView.setTag(holderList);
		} else
			holderList = (List<ViewHolder>) convertView.getTag();
		// i walks the cells of this row and j the matching channel indexes; e.g. row 2 with 3
		// columns reads channels 6, 7 and 8.
		for (int i = 0, j = position * columns; j < (position + 1) * columns; i++, j++) {
			ViewHolder holder = holderList.get(i);
			if (j < channelList.size()) {
				holder.contentView.setVisibility(View.VISIBLE);
				final Channel channel = channelList.get(j);
				// A channel with id 0 is removed and the data invalidated, which shifts every
				// later index; the break leaves the rest of this row's cells untouched until the
				// redraw.
				if (channel.getChannelId() == 0) {
					channelList.remove(channel);
					notifyDataSetInvalidated();
					break;
				}
				try {
					// Seven-character colors such as "#RRGGBB" become "#DDRRGGBB", adding alpha
					// DD; other lengths are parsed as given. A parse error is only logged, so the
					// recycled cell keeps its previous colors.
					holder.rl_text_background.setBackgroundColor(channel.getBgColor().length() == 7 ? Color.parseColor(channel.getBgColor().replace("#", "#DD")) : Color.parseColor(channel.getBgColor()));
					holder.tv_section_name.setTextColor(Color.parseColor(channel.getTextColor()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (channel.getIsHot() == 1) {
					holder.iv_section_tag.setImageResource(R.drawable.ic_hot);
					holder.iv_section_tag.setVisibility(View.VISIBLE);
				} else
					holder.iv_section_tag.setVisibility(View.GONE);
				if (channel.getNewChannelCount() > 0) {
					// Counts above 99 show fixed HTML text instead of the number; counts of 0 or
					// less hide the badge while keeping its space.
					if (channel.getNewChannelCount() > 99)
						holder.tv_new_count.setText(Html.fromHtml("N&sup2;"));
					else
						holder.tv_new_count.setText(String.valueOf(channel.getNewChannelCount()));
					holder.tv_new_count.setVisibility(View.VISIBLE);
				} else
					holder.tv_new_count.setVisibility(View.INVISIBLE);
				MyApplication.finalbitmap.display(holder.iv_section_cover, FinalBitmap.getOriginalImage(channel.getChannelCover()));
				// A channel with an empty name is shown under the fallback label "其他".
				holder.tv_section_name.setText(TextUtils.isEmpty(channel.getChannelName()) ? "其他" : channel.getChannelName());
				holder.tv_section_content_num.setText(String.valueOf(channel.getChannelContentNum()));
				// A fresh listener is set on every bind so a recycled cell opens the channel it
				// currently shows.
				holder.iv_section_cover_selector.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						context.startActivity(
								new Intent(context, BaguaSectionActivity.class)
										.setAction("ACTION_FROM_SECTION")
										.putExtra("SECTION_NAME", channel.getChannelName()));
					}
				});
			} else {
				// Cells past the end of the list are INVISIBLE rather than GONE, so they keep
				// their space and the last row's cells stay aligned with the rows above.
				holder.contentView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		View contentView;
		ImageView iv_section_cover;
		ImageView iv_section_cover_selector;
		ImageView iv_section_tag;
		TextView tv_section_name;
		TextView tv_section_content_num;
		TextView tv_new_count;
		RelativeLayout rl_text_background;
	}
}
