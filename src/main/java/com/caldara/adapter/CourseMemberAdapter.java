/*
 * Binds a list of course members to rows that show avatar, name, college, sex and age, a VIP badge
 * and three verification icons, and opens the member's profile when a row is tapped. getView
 * reuses one ViewHolderCourse per row and fills it from the SimplePersonBean at that position.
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
import com.caldara.bean.SimplePersonBean;
import com.caldara.util.Common;
import com.caldara.view.SexAgeView;

import java.util.List;

/**
 * 课程成员适配器
 */
public class CourseMemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SimplePersonBean> list;
	private Activity context;
	public CourseMemberAdapter(Activity context,List<SimplePersonBean> list){
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView still index the list directly, so they
		// assume it is not null whenever getCount is above zero.
		return list==null?0:list.size();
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
	public View getView(final  int position, View view, ViewGroup parent) {
		ViewHolderCourse holder;
		// Inflates the row and caches its child views in the holder only when no recycled view is
		// passed in.
		if (view == null) {
			view = inflater.inflate(R.layout.studentslist_item,null);
			holder = new ViewHolderCourse();
			holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.iv_icon = (RoundAngleImageView) view.findViewById(R.id.person_head_view);
			holder.name = (TextView) view.findViewById(R.id.tv_person_name);
			holder.collegeInfo = (TextView) view.findViewById(R.id.tv_college_info);
			holder.fom = (TextView) view.findViewById(R.id.latest_trends);
			holder.sex_age = (SexAgeView) view.findViewById(R.id.sex_age);
			holder.vip = (ImageView) view.findViewById(R.id.vip_ico);
			holder.student = (ImageView) view.findViewById(R.id.student_ico);
			holder.email = (ImageView) view.findViewById(R.id.email_ico);
			holder.phone = (ImageView) view.findViewById(R.id.phone_ico);
			holder.head_line = view.findViewById(R.id.head_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolderCourse) view.getTag();
		}
		// The header divider is set both ways on every bind, so recycled rows show it only at
		// position 0.
		if(position==0){
			holder.head_line.setVisibility(View.VISIBLE);
		}else{
			holder.head_line.setVisibility(View.GONE);
		}
		final SimplePersonBean person = list.get(position);
		holder.name.setText(person.uname);
		holder.collegeInfo.setText(person.cname);
		holder.sex_age.set(person.sex,person.age,person.entrance);
		// Any vip value above 0 shows the badge; 0 or a negative value hides it.
		holder.vip.setVisibility( person.vip>0?View.VISIBLE:View.GONE);
		// Each verification flag must equal exactly 1 to get the active icon. Any other value,
		// such as 0 or 2, gets the disabled one.
		holder.student.setImageResource(person.authstudent == 1?R.drawable.ico_student:R.drawable.ico_stu_dis);
		holder.email.setImageResource(person.authemail == 1?R.drawable.ico_email:R.drawable.ico_email_dis);
		holder.phone.setImageResource(person.authphone == 1?R.drawable.ico_phone:R.drawable.ico_phone_dis);
        // The avatar is loaded through the shared application image loader from the URL built by
        // Common.getUserHeadImg.
        MyApplication.finalbitmap.display(holder.iv_icon, Common.getUserHeadImg(person.headImg));

		// The listener is replaced on every bind, so a recycled row opens the member it currently
		// shows. The profile receives uid, name, sex, age, college, faculty and head image, and
		// opens with a roll transition.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserHomePage2.class);
				intent.putExtra("uid", person.uid);
				intent.putExtra("name", person.uname);
				intent.putExtra("sex", person.sex);
				intent.putExtra("age", person.age);
				intent.putExtra("college", person.cname);
				intent.putExtra("faculty", person.fname);
				intent.putExtra("headimg", person.headImg);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		return view;
	}

	class ViewHolderCourse{
		SimplePersonBean bean;
		LinearLayout ll_item;
		RoundAngleImageView iv_icon;
		TextView name;
		TextView fom;
		TextView collegeInfo;
		SexAgeView sex_age;
		ImageView vip;
		ImageView student;
		ImageView email;
		ImageView phone;
		View head_line;
	}
}
