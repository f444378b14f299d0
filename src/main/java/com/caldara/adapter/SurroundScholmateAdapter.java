/*
 * Shows a list of nearby users, one row per SurroundSchollmateBean, from a live list that callers
 * fill through getSchollmateDateList. getView reuses rows through a ViewHolder in the row tag and
 * loads the head image through MyApplication.finalbitmap. It formats distance and time and picks
 * icons and the row background from the student-auth and sex values. It then builds the
 * mutual-friends sentence from up to two friend names and sets two click paths, a row click and a
 * touch on the head overlay, and both open UserHomePage2.
 */
package com.caldara.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.caldara.activity.BaseActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.SurroundSchollmateBean;
import com.caldara.util.Common;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class SurroundScholmateAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	private ArrayList<SurroundSchollmateBean> schollmateDate;
	/**
	 * Chooses which activity applies the head-tap transition; it is assigned only here, so the
	 * parent-activity branch is the one taken.
	 */
	private boolean isneed = true;
	
	public SurroundScholmateAdapter(BaseActivity mactivity){
		mActivity=mactivity;
		schollmateDate = new ArrayList<SurroundSchollmateBean>();
		mInflater = LayoutInflater.from(mActivity);
	}
	
	public void clear(){
		schollmateDate.clear();
	}
	
	public int getCount() {
		return schollmateDate.size();
	}

	public Object getItem(int position) {
		return schollmateDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<SurroundSchollmateBean> getSchollmateDateList(){
		return schollmateDate;
	}
	
	/**
	 * Views are looked up once per inflated row and kept in its tag, so rebinding a recycled row
	 * needs no findViewById.
	 */
	class ViewHolder {
		RelativeLayout rl_surround_schoolmate_item;
		RoundAngleImageView user_head_img;
		RoundAngleImageView user_head_img_press;
		TextView tv_schoolmate_name;
		TextView tv_uschool;
		ImageView iv_sex_age;
		TextView tv_distance;
		TextView tv_user_time;
		TextView tv_friends_name;
		ImageView iv_doing;
		ImageView iv_clouds;
		TextView tv_doing;
		TextView tv_location;
		ImageView zone_student_ico;
		ImageView zone_phone_ico;
		ImageView zone_email_ico;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.surround_schoolmate_item, null);
			holder.rl_surround_schoolmate_item = (RelativeLayout) convertView.findViewById(R.id.rl_surround_schoolmate_item);
			holder.user_head_img = (RoundAngleImageView) convertView.findViewById(R.id.user_head_img);
			holder.user_head_img_press = (RoundAngleImageView) convertView.findViewById(R.id.user_head_img_press);
			holder.tv_schoolmate_name = (TextView) convertView.findViewById(R.id.tv_schoolmate_name);
			holder.iv_sex_age = (ImageView) convertView.findViewById(R.id.iv_sex_age);
			holder.tv_uschool = (TextView) convertView.findViewById(R.id.tv_uschool);
			holder.tv_friends_name = (TextView) convertView.findViewById(R.id.tv_friends_name);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_user_time = (TextView) convertView.findViewById(R.id.tv_user_time);
			holder.iv_doing = (ImageView) convertView.findViewById(R.id.iv_doing);
			holder.tv_doing = (TextView) convertView.findViewById(R.id.tv_doing);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.iv_clouds = (ImageView) convertView.findViewById(R.id.iv_clouds);
			holder.zone_student_ico=(ImageView)convertView.findViewById(R.id.zone_student_ico);
			holder.zone_phone_ico=(ImageView) convertView.findViewById(R.id.zone_phone_ico);
			holder.zone_email_ico=(ImageView) convertView.findViewById(R.id.zone_email_ico);
			// Phone and email icons are hidden once at inflation, and getView never shows them.
			holder.zone_phone_ico.setVisibility(View.GONE); 
			holder.zone_email_ico.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
			
		final SurroundSchollmateBean sDate= schollmateDate.get(position);
		MyApplication.finalbitmap.display(holder.user_head_img, Common.getUserHeadImg(sDate.getHeadimg()));
		holder.tv_schoolmate_name.setText(sDate.getUsername());
		holder.tv_uschool.setText(sDate.getCollegename());
		// Distances above 1000 are shown in kilometres with two decimals: 1534 becomes 1.534,
		// which DecimalFormat prints as "1.53km". A distance of exactly 1000 or less is printed in
		// metres.
		if(sDate.getDistance()>1000){
			DecimalFormat df = new DecimalFormat("##0.00");
			String str = df.format((float)(sDate.getDistance()/1000.0));
			holder.tv_distance.setText(str+"km");
		}else{
			holder.tv_distance.setText(sDate.getDistance()+"m");
		}
		holder.tv_user_time.setText(Common.sgmdate(sDate.getDateline()));
		// An empty doing text hides its view; a non-empty one sets it visible again, because a
		// recycled row may have hidden it.
		if(sDate.getDoing().length()==0){
			holder.tv_doing.setVisibility(View.GONE);
		}else{
			holder.tv_doing.setText(sDate.getDoing());
			holder.tv_doing.setVisibility(View.VISIBLE);
		}
		
		holder.tv_location.setText(sDate.getLocation());
		
		// The icon is made visible first so that a row recycled from one with no icon can show it.
		// Only values 1 and 2 have icons, and any other value hides it.
		holder.iv_doing.setVisibility(View.VISIBLE);
		if(sDate.getDoingtime()==1){
			holder.iv_doing.setImageResource(R.drawable.su_doingtime1);
		}else if(sDate.getDoingtime()==2){
			holder.iv_doing.setImageResource(R.drawable.su_doingtime2);
		}
		else{
			holder.iv_doing.setVisibility(View.GONE);
		}
		
		// An auth value of 1 shows both the student icon and the cloud backdrop; any other value
		// hides both. The background below uses the same flag with sex 1 or 2 to pick a boy, girl
		// or plain drawable.
		holder.zone_student_ico.setVisibility(sDate.getAuthstudent() == 1 ? View.VISIBLE : View.GONE);//创建时间栏目右边显示学生认证的图标
		holder.iv_clouds.setVisibility(sDate.getAuthstudent() == 1 ? View.VISIBLE : View.GONE);//云彩背景，认证学生标识
		//认证学生，有云彩栏目背景,未认证普通栏目背景
		if(sDate.getSex()==1){
			holder.rl_surround_schoolmate_item.setBackgroundResource(sDate.getAuthstudent() == 1 ? R.drawable.goosip_background_boy : R.drawable.chatter_item_bg);
		}else if(sDate.getSex()==2){
			holder.rl_surround_schoolmate_item.setBackgroundResource(sDate.getAuthstudent() == 1 ? R.drawable.goosip_background_girl : R.drawable.chatter_item_bg);
		}
		
		if(sDate.getSex()==1){
			holder.iv_sex_age.setImageResource(R.drawable.sex_boy);
		}else if(sDate.getSex()==2){
			holder.iv_sex_age.setImageResource(R.drawable.sex_girl);
		}
		
		// A null friend list counts as zero, which hides the sentence.
		int mutual_friends_num = 0;
		if (sDate.getFriendsList() != null) {
			mutual_friends_num = sDate.getFriendsList().size();
		}
		if (mutual_friends_num > 0) {
			holder.tv_friends_name.setVisibility(View.VISIBLE);
			String friendnum;
			String friendnamelist="";
			if (sDate.getIsFriend()>0) { 
				friendnum = "我们有";
			} else {
				friendnum = "可通过";
			}
			// setText clears the recycled text before the appends below build the sentence piece
			// by piece. For isFriend 0, sex 2 and friends A, B and C, the result is 可通过, then "A
			// B" in the span colour, then 等3位, then 好友认识她.
			holder.tv_friends_name.setText(friendnum);

			// Only the first two entries are used. Each one is read as a Map by its "name" key and
			// followed by a space, and trim then removes the last space.
			for (int i = 0; i < 2 && i < mutual_friends_num; i++) {
				friendnamelist = friendnamelist+ ((Map) sDate.getFriendsList().get(i)).get("name") + " ";
			}	
			friendnamelist=friendnamelist.trim();
			SpannableString msp = new SpannableString(friendnamelist);
			msp.setSpan(new ForegroundColorSpan(0xff34689a),
					0, friendnamelist.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_friends_name.append(msp);
			
			// 等 is added only when there are more than two friends, since the names above stop at
			// two.
			friendnum = mutual_friends_num > 2 ? "等" : "";
			friendnum = friendnum + mutual_friends_num + "位";
			holder.tv_friends_name.append(friendnum);
			
			// An isFriend of 0 gives the introduction wording, with a pronoun chosen by sex (TA
			// for any sex other than 1 or 2); any other value gives the shared-friends wording.
			if (sDate.getIsFriend()==0) {
				friendnum = "好友认识";
				if (sDate.getSex() == 1) {
					friendnum = friendnum + "他";
				} else if (sDate.getSex() == 2) {
					friendnum = friendnum + "她";
				} else {
					friendnum = friendnum + "TA";
				}
			}else{
				friendnum = "共同好友";
			}
			holder.tv_friends_name.append(friendnum);
			
		} else {
			holder.tv_friends_name.setVisibility(View.GONE);
		}
		
		// A row click passes the profile fields shown in the row to UserHomePage2. The transition
		// is set on getParent(), so this path expects the activity to be embedded in a parent
		// activity.
		holder.rl_surround_schoolmate_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, UserHomePage2.class);
				intent.putExtra("uid", sDate.getUid());
				intent.putExtra("name", sDate.getUsername());
				intent.putExtra("age", sDate.getAge());
				intent.putExtra("sex", sDate.getSex());
				intent.putExtra("headimg", sDate.getHeadimg());
				intent.putExtra("college", sDate.getCollegename());
				mActivity.startActivity(intent);
				mActivity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// Press handling is the same as for the head cells in SurroundCourseUserAdaper, but only
		// the uid is passed. Returning true keeps the gesture on the overlay, so a touch there
		// does not reach the row's click listener.
		holder.user_head_img_press.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {	
				if(e.getAction()==MotionEvent.ACTION_CANCEL ){
					v.setBackgroundResource(R.color.none_color);
				}else if(e.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.color.none_color);
					Intent intent = new Intent(mActivity, UserHomePage2.class);
					intent.putExtra("uid", sDate.getUid());
					mActivity.startActivity(intent);
					if(isneed){
						mActivity.getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
					}else{
						mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
					}
				}else{
					v.setBackgroundResource(R.color.none_color2);
				}
				return true;
			}
		});
		
		return convertView;
	}
	
}
