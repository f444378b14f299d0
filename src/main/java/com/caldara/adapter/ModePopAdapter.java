/*
 * Supplies rows for a list of text labels, one per entry of the name array given at construction,
 * each row a reused layout whose single TextView shows the label. When the background flag is on,
 * the row at the chosen index gets a highlight background and every other row a default one, and
 * the final row is then switched to bottom-specific variants. When the flag is off, only the text
 * color is set to white. The chosen index and the flag are fixed once the adapter is built.
 */
package com.caldara.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;

public class ModePopAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mName;
	/**
	 * Index of the row to highlight, compared with the position in getView, so a value outside
	 * 0..length-1 highlights no row.
	 */
	private int mChooseId = 0;
	/**
	 * When false, getView sets no background at all and only colors the text white.
	 */
	private boolean isbg = true;

	public ModePopAdapter(Context context, String[] names, int ChooseId,
			boolean isbgs) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mName = names;
		this.mChooseId = ChooseId;
		isbg = isbgs;
		Log.e("asdasdd", mChooseId + "");
	}

	@Override
	public int getCount() {
		return mName.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Inflation and the TextView lookup happen once per row view; a recycled view brings its
		// holder back through the tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.mode_popuwindow_item, null);
			viewholder = new ViewHolder();
			viewholder.icon = (TextView) convertView
					.findViewById(R.id.mode_pop_icon);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.icon.setText(mName[position]);
		if (isbg) {
			if (position == mChooseId) {
				viewholder.icon
						.setBackgroundDrawable(mContext
								.getResources()
								.getDrawable(R.color.zone_ico_bg_blue));
			} else {
				viewholder.icon
						.setBackgroundDrawable(mContext
								.getResources()
								.getDrawable(R.drawable.btn_right_bg));
			}
			// The last item uses the bottom-rounded backgrounds
			if (position + 1 == getCount()) {
				// This overrides the background set just above: with three names and a chosen
				// index of 2, row 2 ends up with the pressed bottom drawable instead of the blue
				// color.
				if (position == mChooseId) {
					viewholder.icon.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.mode_popuwindow_item_bg_press));
				} else {
					viewholder.icon
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.mode_popuwindow_item_botbg));
				}
			}

		} else {
			viewholder.icon.setTextColor(mContext.getResources().getColor(
					R.color.white));

		}
		return convertView;
	}

	class ViewHolder {
		public TextView icon;
	}
}
