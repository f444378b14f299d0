/*
 * Fills a grid of square visitor head images for a home page. Cells keep their own copy of the
 * visitor list, refreshed from the list passed in each time notifyDataSetChanged runs. Tapping a
 * cell opens that visitor's home page. Tapping the cell at position 5 instead opens the full
 * visitor list, passing the today and total counts and the owner's uid.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.VisitorListActivity;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.VisiterBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitorAdapter extends BaseAdapter {
	
	
	/**
	 * The list the grid reads from; rebuilt only from visiterListTemp, never changed directly.
	 */
	List<VisiterBean> visiterList = new ArrayList<VisiterBean>();
	/**
	 * Held by reference; callers change this list and then call notifyDataSetChanged to copy it
	 * into visiterList.
	 */
	List<VisiterBean> visiterListTemp = null;

	/**
	 * One field shared across getView calls; each call points it at the holder of the view it
	 * binds before use.
	 */
	VisitorWrapper visitorWrapper;
	Activity context;
	LayoutInflater inflater;
	int today;
	int total;
	int masterUid;
	public VisitorAdapter(Activity context, List<VisiterBean> visiterListTemp, int today, int total, int masterUid){
		this.context = context;
		this.visiterListTemp = visiterListTemp;
		if(visiterListTemp != null){
			visiterList.addAll(visiterListTemp);
		}
		inflater = LayoutInflater.from(context);
		this.today = today;
		this.total = total;
		this.masterUid = masterUid;
	}
	
	@Override
	public synchronized void notifyDataSetChanged() {
		visiterList.clear();
		if(visiterListTemp != null){
			visiterList.addAll(visiterListTemp);
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return visiterList.size();
	}

	@Override
	public Object getItem(int position) {
		return visiterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			visitorWrapper = new VisitorWrapper();
			view = inflater.inflate(R.layout.myhomepage2_content_visitor_item, null);
			visitorWrapper.uHeadImg = (RoundAngleImageView) view.findViewById(R.id.zone_visitor_item_holder);
			visitorWrapper.zone_visitor_item_holder_tran = (RoundAngleImageView) view.findViewById(R.id.zone_visitor_item_holder_tran);
			visitorWrapper.ico_new = (ImageView) view.findViewById(R.id.ico_new);
			visitorWrapper.tv_show_more = (TextView) view.findViewById(R.id.tv_show_more);
			// Each cell is a square one sixth of sys_width: with sys_width 1080, a cell is 180 by
			// 180 pixels.
			int textviewWidth = DrawInfo.sys_width/6;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(textviewWidth, textviewWidth);
			view.setLayoutParams(lp);
			view.setTag(visitorWrapper);
		} else {
			visitorWrapper = (VisitorWrapper) view.getTag();
		}
		final VisiterBean vBean = visiterList.get(position);
		// The "more" label shows only when the bean's more text is non-empty, and is hidden
		// otherwise so recycled cells drop it.
		if(!TextUtils.isEmpty(vBean.getMore())){
			visitorWrapper.tv_show_more.setVisibility(View.VISIBLE);
		}else{
			visitorWrapper.tv_show_more.setVisibility(View.GONE);
		}
		// The click is set on the overlay image, not the head image, and is replaced on every
		// bind. This way the captured position and bean belong to the cell's current item.
		visitorWrapper.zone_visitor_item_holder_tran.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 5, the sixth cell, opens the whole list. It sends the copied
				// visiterList, which is an ArrayList and therefore Serializable.
				if(position == 5){
					Intent intent = new Intent(context, VisitorListActivity.class);
					intent.putExtra("VisitorListActivity.VISITOR_LIST", (Serializable) visiterList);
					intent.putExtra("VisitorListActivity.TODAY_COUNT", today);
					intent.putExtra("VisitorListActivity.TOTAL_COUNT", total);
					intent.putExtra("VisitorListActivity.MASTER_UID", masterUid);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, UserHomePage2.class);
					intent.putExtra("uid", vBean.getId());
					intent.putExtra("name", vBean.getName());
					intent.putExtra("headimg", vBean.getHeadimg());
					intent.putExtra("college", vBean.getCollegeId());
					intent.putExtra("age", vBean.getAge());
					intent.putExtra("sex", vBean.getSex());
					context.startActivity(intent);
				}
			}
		}); 
		
		MyApplication.finalbitmap.display(visitorWrapper.uHeadImg, Common.getUserHeadImg(vBean.getHeadimg()));
		return view;
	}

	class VisitorWrapper {
		RoundAngleImageView uHeadImg;
		RoundAngleImageView zone_visitor_item_holder_tran;
		ImageView ico_new;
		TextView tv_show_more;
	}
}
