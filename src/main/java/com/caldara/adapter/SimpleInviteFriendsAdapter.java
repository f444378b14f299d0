/*
 * Shows invited friends as square avatar tiles and can add one action tile at the end. When MAX is
 * 0 or less, there is one tile per friend and tapping it opens that friend's home page. When MAX
 * is positive, getCount returns the friend count plus one, capped at MAX, and records it in
 * CURRENT. getView reads CURRENT to find the last tile, so it depends on getCount having run
 * first. The last tile opens the invite list when the cap is filled, and otherwise opens friend
 * picking.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.MyFriends;
import com.caldara.activity.ScheduleInviteFriendsActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.bean.SimplePersonBean;
import com.caldara.util.Common;
import com.caldara.util.VAR;

import java.util.List;

public class SimpleInviteFriendsAdapter extends BaseAdapter {

	/**
	 * Set through setMax. A value of 0 or less turns off the action tile and the cap.
	 */
	private int MAX = 0;
	/**
	 * The last row count worked out by getCount while MAX is positive. getView uses it to spot the
	 * last position.
	 */
	private int CURRENT = 0;
	private int width = 0;
	private Activity context;
	private List<SimplePersonBean> friendslist;
	/**
	 * Static, so it is shared by every instance and decoded again by each constructor. It serves
	 * as both the loading image and the failure image for avatars.
	 */
	private static Bitmap Loadfail;
	
	public SimpleInviteFriendsAdapter(Activity con, List<SimplePersonBean> mfriendslist) {
		context = con;
		friendslist = mfriendslist;
		Loadfail=BitmapFactory.decodeResource(context.getResources(), R.drawable.user_head);
		// The side of each square tile, 78dp converted to pixels.
		width=Common.dip2px(con, 78.0F);
	}
	
	public void setMax(int max){
		MAX=max;
	}

	@Override
	public int getCount() {
		int count=0;
		if(friendslist!=null){
			count+=friendslist.size();
		}
		// One slot is added for the action tile and the total is capped at MAX. With MAX 5 and 3
		// friends, the count is 4 and positions 0 to 2 are friends. With 6 friends, the count is
		// capped at 5, so only 4 friends show before the action tile.
		if(MAX>0){
			count++;
			CURRENT=count>MAX?MAX:count;
			count=CURRENT;
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		// No row object is returned for any position, so item lookup by position gives null.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder hoder = null;
		if (view == null) {
			hoder = new ViewHolder();
			view=new RelativeLayout(context);
			view.setLayoutParams(new AbsListView.LayoutParams(width,width));
			hoder.headimg=new ImageView(context);
			hoder.headimg_tran=new ImageView(context);
			// Both images fill the tile. The overlay is added second, so it sits on top with the
			// selector background and takes the clicks.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			hoder.headimg.setLayoutParams(lp);
			hoder.headimg_tran.setLayoutParams(lp);
			hoder.headimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			hoder.headimg_tran.setScaleType(ImageView.ScaleType.CENTER_CROP);
			hoder.headimg_tran.setBackgroundResource(R.drawable.head_selector);
			((RelativeLayout)view).addView(hoder.headimg);
			((RelativeLayout)view).addView(hoder.headimg_tran);
			view.setTag(hoder);
		} else {
			hoder = (ViewHolder) view.getTag();
		}
		
		if(MAX>0){
			// Only the last counted position becomes the action tile.
			if (CURRENT== position+1) {
				// The "more" tile shows once the count hit MAX and there are at least MAX friends.
				// For example, with MAX 5 and 5 friends, the last tile opens the invite list and
				// the fifth friend's avatar is not shown.
				if(CURRENT==MAX&&friendslist!=null&&friendslist.size()>=CURRENT){
					hoder.headimg.setImageResource(R.drawable.more_invited_friends);
					hoder.headimg_tran.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(context, ScheduleInviteFriendsActivity.class);
						// Request code 4097 opens the invite list; SELECT_FRIENDS below opens friend
						// picking. The activity tells them apart in onActivityResult.
						context.startActivityForResult(intent, 4097);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				}else{
					hoder.headimg.setImageResource(R.drawable.btn_style_add_photo); 
					hoder.headimg_tran.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							int current_invited=friendslist.size();
							// Picking is refused at five invited friends. With 2 invited, the tip
							// reports 5 - 2 = 3 places left and the friend picker opens.
							if(current_invited>=5){
								Common.tip(context, "最多邀请5位小伙伴哟~");
							}else{
								Common.tip(context, "还能邀请"+(5-current_invited)+"位小伙伴");
								Intent intent=new Intent(context, MyFriends.class);
								intent.putExtra("action",VAR.ACTION_AT_FRIENDS);
								context.startActivityForResult(intent, VAR.SELECT_FRIENDS);
								context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					});
				}
			} else {
				// In capped mode, tapping a friend tile opens the invite list, not that friend's
				// page.
				final SimplePersonBean friend=friendslist.get(position);
				MyApplication.finalbitmap.display(hoder.headimg, Common.getUserHeadImg(friend.headImg),
						Loadfail, Loadfail);
				hoder.headimg_tran.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(context, ScheduleInviteFriendsActivity.class);
						context.startActivityForResult(intent, 4097);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
		}else{
			// Without a cap, each position maps directly to a friend, and the tap passes that
			// friend's details to the home page in a Bundle.
			final SimplePersonBean friend=friendslist.get(position);
			MyApplication.finalbitmap.display(hoder.headimg, Common.getUserHeadImg(friend.headImg),
					Loadfail, Loadfail);
			hoder.headimg_tran.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,UserHomePage2.class);
					Bundle b = new Bundle();
					b.putInt("uid", friend.uid);
					b.putString("name", friend.uname);
					b.putString("headimg", friend.headImg);
					b.putInt("sex", friend.sex);
					b.putString("college",friend.cname);
					b.putString("faculty", friend.fname);
					intent.putExtras(b);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
		return view;
	}
	
	private class ViewHolder{
		ImageView headimg;
		ImageView headimg_tran;
	}
}
