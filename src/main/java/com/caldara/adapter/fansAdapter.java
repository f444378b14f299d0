/*
 * Shows users as rows with avatar, name, college, a sex badge and a relation badge, and opens
 * UserHomePage2 with that user's details when the avatar overlay or the row header is tapped. The
 * owning PicOrFilmDetailActivity fills and edits the list through getfansDataList, removedata and
 * updataComment. getView rebinds each recycled row through its ViewHolder. Touch listeners give
 * press feedback by tinting the touched view, and for the first row they also tint the activity's
 * getLLNums view so both look pressed together.
 */
package com.caldara.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.PicOrFilmDetailActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.db.ISUser;
import com.caldara.util.Common;
import com.caldara.util.UserInfoManager;

import java.util.ArrayList;

public class fansAdapter extends BaseAdapter {
	private PicOrFilmDetailActivity mActivity;
	private ArrayList<PicAndFilmBean> fansData;
	private LayoutInflater mInflater;
	private ISUser gUser;

	public fansAdapter(PicOrFilmDetailActivity mactivity) {
		mActivity = mactivity;
		fansData = new ArrayList<PicAndFilmBean>();
		mInflater = LayoutInflater.from(mActivity);
		gUser = UserInfoManager.getUserInfoInstance();
	}

	/**
	 * Empties the list without notifying, so the caller must call notifyDataSetChanged before the
	 * rows change on screen.
	 */
	public void clear() {
		fansData.clear();
	}

	@Override
	public int getCount() {
		return fansData.size();
	}

	@Override
	public Object getItem(int position) {
		return fansData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list rather than a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<PicAndFilmBean> getfansDataList() {
		return fansData;
	}

	public void removedata(int position) {
		fansData.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the entry at postion in place, so the row keeps its position and the count is
	 * unchanged.
	 */
	public void updataComment(int postion, PicAndFilmBean t) {
		fansData.set(postion, t);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fans_itme, null);
			holder.ll_fans_head = (LinearLayout) convertView
					.findViewById(R.id.ll_fans_head);
			holder.user_head_img = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img);
			holder.user_head_img_press = (RoundAngleImageView) convertView
					.findViewById(R.id.user_head_img_press);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_schoolname = (TextView) convertView
					.findViewById(R.id.tv_schoolname);
			holder.rec_sex_bg = (ImageView) convertView
					.findViewById(R.id.rec_sex_bg);
			holder.iv_fans_bind = (ImageView) convertView
					.findViewById(R.id.iv_fans_bind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PicAndFilmBean cData = fansData.get(position);
		MyApplication.finalbitmap.display(holder.user_head_img,
				Common.getUserHeadImg(cData.getHeadimg()));
		holder.tv_user_name.setText(cData.getUsername());
		holder.tv_schoolname.setText(cData.getCollegename());

		// recycled rows may have been hidden before
		holder.rec_sex_bg.setVisibility(View.VISIBLE);
		// Sex 1 uses the boy badge, 2 the girl badge, and any other value hides the badge.
		if (cData.getSex() == 1) {
			holder.rec_sex_bg.setBackgroundResource(R.drawable.sex_boy);
		} else if (cData.getSex() == 2) {
			holder.rec_sex_bg.setBackgroundResource(R.drawable.sex_girl);
		} else {
			holder.rec_sex_bg.setVisibility(View.GONE);
		}

		// isFans values 0 to 3 each select their own bind drawable, and any other value, such as
		// 4, hides the badge; resetting to visible first keeps a recycled row from staying hidden.
		holder.iv_fans_bind.setVisibility(View.VISIBLE);
		if (cData.getisFans() == 0) {
			holder.iv_fans_bind.setImageResource(R.drawable.fans_bind0);
		} else if (cData.getisFans() == 1) {
			holder.iv_fans_bind.setImageResource(R.drawable.fans_bind1);
		} else if (cData.getisFans() == 2) {
			holder.iv_fans_bind.setImageResource(R.drawable.fans_bind2);
		} else if (cData.getisFans() == 3) {
			holder.iv_fans_bind.setImageResource(R.drawable.fans_bind3);
		} else {
			holder.iv_fans_bind.setVisibility(View.GONE);
		}

		// The overlay consumes all of its events. Down and move show the pressed tint and cancel
		// clears it. Release clears the tint and opens the user's home page with uid, name, age,
		// sex, headimg and college extras.
		holder.user_head_img_press.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.color.none_color);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.color.none_color);
					Intent intent = new Intent(mActivity, UserHomePage2.class);
					intent.putExtra("uid", cData.getUid());
					intent.putExtra("name", cData.getUsername());
					intent.putExtra("age", cData.getAge());
					intent.putExtra("sex", cData.getSex());
					intent.putExtra("headimg", cData.getHeadimg());
					intent.putExtra("college", cData.getCollegename());
					mActivity.startActivity(intent);

					mActivity.overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				} else {
					v.setBackgroundResource(R.color.none_color2);
				}
				return true;
			}
		});
		holder.ll_fans_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, UserHomePage2.class);
				intent.putExtra("uid", cData.getUid());
				intent.putExtra("name", cData.getUsername());
				intent.putExtra("age", cData.getAge());
				intent.putExtra("sex", cData.getSex());
				intent.putExtra("headimg", cData.getHeadimg());
				intent.putExtra("college", cData.getCollegename());
				mActivity.startActivity(intent);

				mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);

			}
		});

		// This listener only tints. Returning false leaves the event to the view's own handling,
		// so the click listener still fires on release.
		holder.ll_fans_head.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundResource(R.color.none_color);
					mActivity.getLLNums()
							.setBackgroundResource(R.color.none_color);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.color.none_color);
					mActivity.getLLNums()
							.setBackgroundResource(R.color.none_color);
				}
				else {
					v.setBackgroundResource(R.color.picfilm_user_item_pressed);
					// Pressing the first row also tints the activity's getLLNums view, and cancel
					// or release clears both views.
					if (position == 0) {
						mActivity.getLLNums().setBackgroundResource(
								R.color.picfilm_user_item_pressed);
					}
				}
				return false;
			}
		});

		// Returning true marks a long press as handled, so a long press does not also run the
		// click listener.
		holder.ll_fans_head.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_fans_head;
		RoundAngleImageView user_head_img;
		RoundAngleImageView user_head_img_press;
		TextView tv_user_name;
		TextView tv_schoolname;
		ImageView rec_sex_bg;
		ImageView iv_fans_bind;
	}

}
