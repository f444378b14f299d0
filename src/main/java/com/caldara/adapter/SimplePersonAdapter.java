/*
 * Lists people, one row each, showing avatar, name, college and faculty, last login, age, sex and
 * verification icons. Tapping a row opens that user's home page. Every getCount call also calls
 * hasDataCallback or noneDataCallback, so a subclass can switch its empty-state views. The holder
 * is tagged on both the row and its inner item layout. The click listener reads the person from
 * that tag when the tap happens, so it always uses the current binding.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.SimplePersonBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;

import java.util.List;

public abstract class SimplePersonAdapter extends BaseAdapter{

	private List<SimplePersonBean> listPerson;
	private Activity activity;

	public SimplePersonAdapter(List<SimplePersonBean> list, Activity activity){
		// The list is kept by reference, so changes made by the caller show up after a notify.
		this.listPerson = list;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows and triggers the no-data callback. The callbacks fire on
		// every getCount call.
		int count = 0;
		if(listPerson != null)
			count = listPerson.size();
		if(count == 0)
			noneDataCallback();
		else
			hasDataCallback();
		return count;
	}
	
	public abstract void noneDataCallback();
	public abstract void hasDataCallback();

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list, though getView uses the result without checking
		// it.
		if(listPerson == null || listPerson.size() == 0)return null;
		else return listPerson.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.one_person_item, null);
			int minheight = Sys.Dp2Px(activity, 65.0F);//最小高度 是 65dp
			int fixheight = DrawInfo.sys_height/8;//保证在 小数量时可以占满全屏
			// The row height is the larger of one eighth of the screen height and 65dp. For
			// example, a 1920px screen gives 240px, which beats 65dp at 3x density, 195px. It is
			// set only when a row is created.
			int itemHeight = fixheight > minheight ? fixheight: minheight;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			convertView.setLayoutParams(lp);
			holder = new ViewHolder();
			holder.headIcon = (RoundAngleImageView)convertView.findViewById(R.id.person_head_view);
			holder.name = (TextView)convertView.findViewById(R.id.tv_person_name);
			holder.collegeInfo = (TextView)convertView.findViewById(R.id.tv_college_info);
			holder.RlItem = (RelativeLayout)convertView.findViewById( R.id.person_item_info);
			holder.lastLogin = (TextView)convertView.findViewById(R.id.last_login);
			holder.latestTrends = (TextView)convertView.findViewById(R.id.latest_trends);
			holder.age = (TextView)convertView.findViewById(R.id.rec_age);
			holder.sex = (ImageView)convertView.findViewById(R.id.rec_sex_bg);
			holder.vip = (ImageView)convertView.findViewById( R.id.zone_vip_ico);
			holder.student = (ImageView)convertView.findViewById( R.id.zone_student_ico);
			holder.email = (ImageView)convertView.findViewById( R.id.zone_email_ico);
			holder.phone = (ImageView)convertView.findViewById( R.id.zone_phone_ico);
			// Hidden once at creation and never shown again in getView, even though its text is
			// still set on each bind.
			holder.latestTrends.setVisibility(View.GONE);
			convertView.setTag(holder);
			// The tag on the inner layout lets the click listener find the holder from the clicked
			// view alone.
			holder.RlItem.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SimplePersonBean spb = (SimplePersonBean)getItem(position);
		holder.spb = spb;
		MyApplication.finalbitmap.display( holder.headIcon, Common.getUserHeadImg(spb.headImg));
		holder.name.setText(spb.uname);
		// The faculty is added, after a full-width space, only when a college name is present.
		// Neither being present gives an empty string.
		String info = "";
		if(spb.cname != null){
			info += spb.cname;
			if(spb.fname != null)
				info += "　"+spb.fname;
		}
		holder.collegeInfo.setText( info);
		// Common.sgmdate receives two fixed labels as alternative texts along with the last-login
		// value.
		holder.lastLogin.setText(Common.sgmdate(spb.lastlogin,"刚刚登陆","从未登录"));
		// The literal string "null" is treated as no content and clears the text.
		if(spb.fom.equals("null"))
			holder.latestTrends.setText(null);
		else
			holder.latestTrends.setText(spb.fom);
		holder.age.setText(String.valueOf(spb.age));
		// A sex of 1 shows the male icon. Any other value shows the female icon.
		if(spb.sex == 1)
			holder.sex.setImageResource(R.drawable.ico_male);
		else 
			holder.sex.setImageResource(R.drawable.ico_female);
		
		if( spb.vip > 0){
			holder.vip.setImageResource( R.drawable.ico_vip);
			holder.vip.setVisibility(View.VISIBLE);
		}else{
			holder.vip.setVisibility(View.GONE);
		}
		
		// Each badge shows only when its value is exactly 1. Otherwise the disabled image is set
		// but the badge stays hidden.
		if( spb.authstudent == 1){
			holder.student.setImageResource( R.drawable.ico_student);
			holder.student.setVisibility(View.VISIBLE);
		}else{
			holder.student.setImageResource( R.drawable.ico_stu_dis);
			holder.student.setVisibility(View.GONE);
		}
		
		
		if( spb.authemail == 1){
			holder.email.setImageResource( R.drawable.ico_email);
			holder.email.setVisibility(View.VISIBLE);
		}else{
			holder.email.setImageResource( R.drawable.ico_email_dis);
			holder.email.setVisibility(View.GONE);
		}
		
		if( spb.authphone == 1){
			holder.phone.setImageResource( R.drawable.ico_phone);
			holder.phone.setVisibility(View.VISIBLE);
		}else{
			holder.phone.setImageResource( R.drawable.ico_phone_dis);
			holder.phone.setVisibility(View.GONE);
		}
		
		// A fresh listener is set on every bind. It looks the person up from the view's tag
		// instead of capturing spb.
		holder.RlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewHolder h = (ViewHolder)arg0.getTag();
				if(h != null){
					if(h.spb != null){
						final SimplePersonBean spbtmp = h.spb;
						// 前往 用户主页
						Intent intent = new Intent(activity,UserHomePage2.class);
						Bundle b = new Bundle();
						b.putInt("uid", spbtmp.uid);
						b.putString("name", spbtmp.uname);
						b.putString("headimg", spbtmp.headImg);
						// Only uid, name and avatar go to the home page.
						intent.putExtras(b);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		RoundAngleImageView headIcon;
		TextView name;
		TextView collegeInfo;
		RelativeLayout RlItem;
		TextView lastLogin;
		TextView latestTrends;
		TextView age;
		ImageView sex;
		ImageView vip;
		ImageView student;
		ImageView email;
		ImageView phone;
		SimplePersonBean spb;
	}
}
