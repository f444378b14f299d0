/*
 * Shows a list of comments stored as maps, each row showing an avatar that opens that user's home
 * page when tapped. getView reuses recycled rows through a ViewHolder kept in the view tag and
 * reads the "uid" entry of the row's map, which must be an Integer. The tap listener looks the uid
 * up again from the same map when the tap happens, so it always reflects that map's current value.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Shared across calls and overwritten on every getView, so it only refers to the row being
	 * bound at that moment.
	 */
	private ViewHolder holder;

	public CommentAdapter(Context context, List<Map<String, Object>> ls,
			Activity activity) {
		this.inflater = LayoutInflater.from(context);
		this.list = ls;
		this.mContext = context;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {

		int cnt = list.size();
		return cnt;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated with a null parent, so the layout's root parameters are not applied against
			// the list.
			convertView = inflater.inflate(R.layout.comment_adapter, null);

			holder = new ViewHolder();
			holder.headimg = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_userhead_img);
			holder.comment = (TextView) convertView
					.findViewById(R.id.iv_user_comment);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			holder.time.setText("1月6日 12:31");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = list.get(position);
		String s = (String) map.get("username");
		// A missing "uid" entry gives null and unboxing it throws NullPointerException; a
		// non-Integer value throws ClassCastException.
		int uid = (Integer) map.get("uid");

		MyApplication.finalbitmap
				.display(holder.headimg,
						MyApplication.server("http://203.0.113.8/ischool/App/image/headview/6.1388829875.jpg"));
		holder.headimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserHomePage2.class);
				// Looked up at tap time rather than reusing the local uid, so the value read is
				// whatever the map holds then.
				intent.putExtra("uid", (Integer) map.get("uid"));
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		return convertView;
	}

	class ViewHolder {
		RoundAngleImageView headimg;
		TextView comment;
		TextView time;
	}

}
