/*
 * Binds a list of visitor beans to rows showing head image, name, college name, sex icon and visit
 * time. The list is held by reference, so callers change it in place and then call
 * notifyDataSetChanged. The college name is read through DatabaseApi each time a row is bound.
 */
package com.caldara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.VisiterBean;
import com.caldara.db.DatabaseApi;
import com.caldara.util.Common;

import java.util.List;

public class VisitersAapter  extends BaseAdapter {
	private Context mcontext;
	private 	List<VisiterBean> mlist;
	private DatabaseApi databaseApi;
	
public VisitersAapter(Context mcontext, List<VisiterBean> mlist) {
		super();
		this.mcontext = mcontext;
		// Not copied, so items added to the caller's list appear after notifyDataSetChanged.
		this.mlist = mlist;
		databaseApi = DatabaseApi.getDataBaseApi(mcontext);
	}

@Override
public void notifyDataSetChanged() {
	super.notifyDataSetChanged();
}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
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
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.visiter_list_item,null);
			holder.iv_show_visiter_head_img=(ImageView) convertView.findViewById(R.id.iv_show_visiter_head_img);
			holder.tv_visiter_name=(TextView) convertView.findViewById(R.id.tv_visiter_name);
			holder.tv_visiter_school=(TextView) convertView.findViewById(R.id.tv_visiter_school);
			holder.tv_visiter_time=(TextView) convertView.findViewById(R.id.tv_visiter_time);
			holder.visitor_sex = (ImageView) convertView.findViewById(R.id.visitor_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); 
		}
		VisiterBean vBean = mlist.get(position);
		// Queried on every bind, including for recycled rows scrolled back into view.
		holder.tv_visiter_school.setText(databaseApi.queryCollegeNameByid(vBean.getCollegeId()));
		holder.tv_visiter_name.setText(vBean.getName());
		// Sex 1 shows the male icon and 2 the female icon. Other values hide the icon, so a
		// recycled row drops the icon of the visitor it showed before.
		if(vBean.getSex() == 1){
			holder.visitor_sex.setImageResource(R.drawable.male);
			holder.visitor_sex.setVisibility(View.VISIBLE);
		}else if(vBean.getSex() == 2){
			holder.visitor_sex.setImageResource(R.drawable.female);
			holder.visitor_sex.setVisibility(View.VISIBLE);
		}else{
			holder.visitor_sex.setVisibility(View.GONE);
		}
		String timeStamp = vBean.getTime();
		// The time string must hold a decimal integer; otherwise parseInt throws
		// NumberFormatException and the row is not built.
		int timeStamp_i = Integer.parseInt(timeStamp);
		holder.tv_visiter_time.setText(Common.sgmdate(timeStamp_i));
		
		MyApplication.finalbitmap.display(holder.iv_show_visiter_head_img, Common.getUserHeadImg(vBean.getHeadimg()));

		return convertView;
	}
	private static class ViewHolder{
		ImageView iv_show_visiter_head_img;
		TextView tv_visiter_name;
		TextView tv_visiter_school;
		TextView tv_visiter_time;
		ImageView visitor_sex;
	}

}
