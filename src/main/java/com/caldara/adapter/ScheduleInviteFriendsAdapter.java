/*
 * Fills a grid of friends for a schedule invitation, one cell per SimplePersonBean, showing the
 * head image, name, college and a sex/age view. Cells are recycled through a ViewHolder kept as
 * the view's tag, and the delete mark on every cell follows the isDel flag, which setDel changes
 * and redraws at once.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.SimplePersonBean;
import com.caldara.util.Common;
import com.caldara.view.SexAgeView;

import java.util.List;

public class ScheduleInviteFriendsAdapter extends BaseAdapter {
	private Activity context;
	private List<SimplePersonBean> friendsList;
	private boolean isDel = false;
	/**
	 * Static, so the bitmap decoded by the latest constructor is shared by all instances; it is
	 * passed as both fallback bitmaps for head images.
	 */
	private static Bitmap Loadfail;
	private LayoutInflater inflater;

	public ScheduleInviteFriendsAdapter(Activity context,
			List<SimplePersonBean> friendsList) {
		this.context = context;
		this.friendsList = friendsList;
		Loadfail = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_head);
		inflater = LayoutInflater.from(context);
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
		// Redraws at once, so every visible cell shows or hides its delete mark.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, although getItem and getView still index the list directly.
		return friendsList != null ? friendsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.friends_item_gridview_item, null);
			holder = new ViewHolder();
			holder.headimgdisplay = (ImageView) view
					.findViewById(R.id.friend_headimage);
			holder.headimg = (ImageView) view
					.findViewById(R.id.friend_headimage_tran);
			holder.friend_delete = (ImageView) view
					.findViewById(R.id.friend_delete);
			holder.friend_name = (TextView) view.findViewById(R.id.friend_name);
			holder.friend_college = (TextView) view
					.findViewById(R.id.friend_college);
			holder.friend_sex_age = (SexAgeView) view
					.findViewById(R.id.friend_sex_age);
			holder.headimage_width = (RelativeLayout) view.findViewById(R.id.headimage_width);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SimplePersonBean friend = friendsList.get(position);
		  // The head image address comes from Common.getUserHeadImg applied to the friend's
		  // headImg.
		  MyApplication.finalbitmap.display(holder.headimgdisplay,
				  Common.getUserHeadImg(friend.headImg),Loadfail,Loadfail);
		holder.friend_name.setText(friend.uname);
		holder.friend_college.setText(friend.cname);
		holder.friend_sex_age.set(friend.sex, friend.age, friend.entrance);
		// Set on every bind, because a recycled cell may still carry the previous state.
		holder.friend_delete.setVisibility(isDel ? View.VISIBLE : View.GONE);

		return view;
	}

	private class ViewHolder {
		ImageView headimgdisplay;
		ImageView headimg;
		TextView friend_name;
		TextView friend_college;
		SexAgeView friend_sex_age;
		ImageView friend_delete;
		RelativeLayout headimage_width;
	}
}
