/*
 * A full-screen, cancelable dialog that shows one week's schedules and courses as cards in a
 * Gallery3D, centred on a chosen entry. Callers pass the entry and the full list to setBean, which
 * filters by week, finds the entry's position and selects it. setAction sets a value that is
 * forwarded on a click. Tapping a card opens CourseDetailed for that entry and closes the dialog.
 */
package com.caldara.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.caldara.R;
import com.caldara.activity.CourseDetailed;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.MyScheduleCourseMixBean;
import com.caldara.imgCache.util.BitmapUtil;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

public class Schedule3DDialog extends Dialog {
	private Activity context;
	Gallery3D mGallery = null;
	/**
	 * Passed to the adapter by reference; setBean changes it in place rather than replacing it.
	 */
	List<MyScheduleCourseMixBean> lsb = new ArrayList<MyScheduleCourseMixBean>();
	Schedule3DAdapter adapter;
	private MyScheduleCourseMixBean currentBean;
	private int currentPosition = 0;
	/**
	 * Stays 0 unless setAction is called before a tap.
	 */
	private int action = 0;
	public static final float width_ratio = 1.25f;

	public Schedule3DDialog(Activity context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);// 全屏显示
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.context = context;
		setContentView(R.layout.gallery_main);
		mGallery = (Gallery3D) findViewById(R.id.gallery_flow);
		// The gallery height is width / 1.25, matching the card side the adapter uses.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DrawInfo.sys_width, (int) (DrawInfo.sys_width / width_ratio));
		mGallery.setLayoutParams(lp);
		mGallery.setSpacing(30);    
		mGallery.setMaxZoom(0);
		mGallery.setFadingEdgeLength(0);
		mGallery.setGravity(Gravity.CENTER_VERTICAL);
		adapter = new Schedule3DAdapter(context, lsb);
		mGallery.setAdapter(adapter);
		setListener();
	}

	public void refresh() {

	}

	public void setBean(MyScheduleCourseMixBean bean, List<MyScheduleCourseMixBean> beanlist) {
		currentBean = bean;
		lsb.clear();
		// A null bean or list leaves the gallery empty, with no change to the selection.
		if(currentBean == null || beanlist == null){
			adapter.notifyDataSetChanged();
			return;
		}
		// Only the entries that UserInfoManager.getListOfWeek returns for the current bean's week
		// are shown.
		lsb.addAll(UserInfoManager.getListOfWeek(currentBean.week, beanlist));
		int currentId;
		if (currentBean.bean instanceof MyCourseBean) {
			currentId = ((MyCourseBean) currentBean.bean).id;
		} else {
			currentId = ((MyScheduleBean) currentBean.bean).id;
		}
		// An entry matches when both type and id agree, since a course and a schedule may share an
		// id. The last match wins; if none matches, currentPosition keeps its value from the
		// previous call.
		for (int i = 0; i < lsb.size(); i++) {
			MyScheduleCourseMixBean one = lsb.get(i);
			int oneId;

			if (one.bean instanceof MyCourseBean) {
				oneId = ((MyCourseBean) one.bean).id;
			} else {
				oneId = ((MyScheduleBean) one.bean).id;
			}
			if (one.type == currentBean.type && currentId == oneId) {
				currentPosition = i;
			}
		}
		adapter.notifyDataSetChanged();
		// Selection comes after notifyDataSetChanged so the gallery has the new items before it
		// moves to the position.
		mGallery.setSelection(currentPosition);
	}
	
	public void setAction(int action){
		this.action = action;
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reads the shared list directly, because the adapter's getItem returns null.
				MyScheduleCourseMixBean bean = lsb.get(position);
				Intent intent = new Intent(context, CourseDetailed.class);
				intent.putExtra("bean", bean);
				intent.putExtra("action", action);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Dismissed only after the new activity has been started and its slide transition
				// set.
				dismiss();
			}
		});

	}

	/**
	 * 设置图片之间的间隔
	 * 
	 * @param spacing
	 *            间隔
	 * */
	private void onSpace(int spacing) {
		try {
			if (spacing >= -60 && spacing <= 60) {
				mGallery.setSpacing(spacing);
				((GalleryAdapter) mGallery.getAdapter()).notifyDataSetChanged();
			} else {
				Common.tip(context, "onSpace 参数不合法");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置图片的最大的伸缩比例
	 * 
	 * @param maxZoom
	 *            最大的伸缩比例
	 * */
	private void onMaxZoom(int maxZoom) {
		try {
			if (maxZoom >= -120 && maxZoom <= 120) {
				mGallery.setMaxZoom(maxZoom);
				((GalleryAdapter) mGallery.getAdapter()).notifyDataSetChanged();
			} else {
				Common.tip(context, "onMaxZoom 参数不合法");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置图片的最大的旋转的角度
	 * 
	 * @param maxRotationAngle
	 *            最大的旋转的角度
	 * */
	private void onMaxAngle(int maxRotationAngle) {
		try {
			if (maxRotationAngle >= -60 && maxRotationAngle <= 60) {
				mGallery.setMaxRotationAngle(maxRotationAngle);
				((GalleryAdapter) mGallery.getAdapter()).notifyDataSetChanged();
			} else {
				Common.tip(context, "onMaxAngle 参数不合法");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过图片id创建倒影bitmap
	 * 
	 * @param resId
	 *            图片id
	 * */
	private Bitmap createReflectedBitmapById(int resId) {

		Drawable drawable = context.getResources().getDrawable(resId);
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			Bitmap originalImage = ((BitmapDrawable) drawable).getBitmap();
			bitmap = BitmapUtil.createReflectedBitmap(originalImage);
		} else {
			bitmap = null;
		}
		return bitmap;
	}
}
