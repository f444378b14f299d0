/*
 * Binds a list of MutualFriendsBean entries into rows showing avatar, name and college name, with
 * the row background and a source icon chosen from the friend's uid, sex and authstudent fields.
 * Rows with a positive uid open UserHomePage2 when tapped, passing the friend's uid, name, sex,
 * head image and college. Rows with a uid of 0 or less show the source icon and ignore taps. The
 * list is held by reference as given, so the caller's changes to it show up once the adapter is
 * notified.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.MutualFriendsBean;
import com.caldara.util.Common;

import java.util.List;

public class MutualFriendsAdapter extends BaseAdapter {
	private List<MutualFriendsBean> mutualFriendsList;
	private Activity context;
	private LayoutInflater mInflater;

	public MutualFriendsAdapter(Activity context,
			List<MutualFriendsBean> mutualFriendsList) {
		this.context = context;

		this.mutualFriendsList = mutualFriendsList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no rows; getItem and getView still expect a non-null list.
		return mutualFriendsList == null ? 0 : mutualFriendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mutualFriendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friend_relation_item, null);

			holder.ll_friend_relation_head = (LinearLayout) convertView
					.findViewById(R.id.ll_friend_relation_head);
			holder.user_head_img = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_schoolname = (TextView) convertView
					.findViewById(R.id.tv_schoolname);
			holder.iv_friend_from = (ImageView) convertView
					.findViewById(R.id.iv_friend_from);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MutualFriendsBean friend = mutualFriendsList.get(position);
		MyApplication.finalbitmap.display(holder.user_head_img, Common.getUserHeadImg(friend.getHeadimg()));
				
		holder.tv_user_name.setText(friend.getName());
		holder.tv_schoolname.setText(friend.getCollegename());
		// For example, uid 12 with sex 1 and authstudent 1 gets the boy background, the same
		// friend with authstudent 0 gets chatter_item_bg, and any sex other than 1 takes the girl
		// branch.
		if (friend.getUid() > 0) {
			if (friend.getSex() == 1) {
				holder.ll_friend_relation_head
						.setBackgroundResource(friend.getAuthstudent() == 1 ? R.drawable.goosip_background_boy
								: R.drawable.chatter_item_bg);
			} else {
				holder.ll_friend_relation_head
						.setBackgroundResource(friend.getAuthstudent() == 1 ? R.drawable.goosip_background_girl
								: R.drawable.chatter_item_bg);
			}
			// Both branches set the background and the icon visibility, so a recycled row never
			// keeps the previous friend's look.
			holder.iv_friend_from.setVisibility(View.GONE);
		} else {
			holder.iv_friend_from.setVisibility(View.VISIBLE);
			holder.ll_friend_relation_head.setBackgroundResource(R.drawable.chatter_item_bg);
		}
		// A fresh listener on each bind captures this row's friend; the uid check repeats the
		// branch above so taps on non-positive uids do nothing.
		holder.ll_friend_relation_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friend.getUid() > 0) {
					Intent intent = new Intent(context, UserHomePage2.class);
					intent.putExtra("uid", friend.getUid());
					intent.putExtra("name", friend.getName());
					intent.putExtra("sex", friend.getSex());
					intent.putExtra("headimg", friend.getHeadimg());
					intent.putExtra("college", friend.getCollegename());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_friend_relation_head;
		RoundAngleImageView user_head_img;
		TextView tv_user_name;
		TextView tv_schoolname;
		ImageView iv_friend_from;
	}

}
