/*
 * Shows section tiles, each with a square cover image, a name and a content count, and opens a
 * section screen when a tile's cover is tapped. Rows come in through refresh, which replaces the
 * list, or appendMore, which adds to its end. Both lock on the list and tell the view to redraw.
 * Every tile shares one layout-params object, sized once in the constructor. A flag checked under
 * a lock stops a second tap from starting the screen while one start is still running.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.BaguaSectionActivity;
import com.caldara.bean.SectionBean;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;

import java.util.LinkedList;
import java.util.List;

public class SectionAdapter extends BaseAdapter{
	
	private Activity context;
	private LayoutInflater mInflater;
	private List<SectionBean> sectionList = new LinkedList<SectionBean>();
	private LinearLayout.LayoutParams lp;
	/**
	 * A zero-length array that serves only as the monitor for the click guard in getView.
	 */
	private int[] lock = new int[0];
	/**
	 * Set while one tap is starting the section screen, and cleared once startActivity returns.
	 */
	private volatile boolean ref = false;

	public SectionAdapter( Activity context){
		this.context = context;
    	mInflater = LayoutInflater.from( context);
    	// The screen width minus 30dp in pixels, split three ways. For example, a 1080px width
    	// with 30dp = 90px gives (1080 - 90) / 3 = 330px square tiles. Integer division drops any
    	// remainder.
    	int viewWidth = (DrawInfo.sys_width - Sys.Dp2Px( context, 30.0F)) / 3;
    	lp = new LinearLayout.LayoutParams( viewWidth, viewWidth);
	}
	
	@Override
	public int getCount() {
		return sectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return sectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Empties the list before copying the new rows in, so an empty argument clears every tile. The
	 * notify runs inside the lock, after the list is complete.
	 */
	public void refresh( List<SectionBean> list){
		synchronized( sectionList){
			sectionList.clear();
			sectionList.addAll( list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the existing rows and adds the new ones after them, under the same lock as refresh.
	 */
	public void appendMore( List<SectionBean> list){
		synchronized( sectionList){
			sectionList.addAll( list);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
    	if (convertView == null) {
    		holder = new ViewHolder();
			convertView = mInflater.inflate( R.layout.section_item, null);
			holder.iv_section_tag = (ImageView)convertView.findViewById( R.id.iv_section_tag);
			holder.iv_section_cover = (ImageView)convertView.findViewById( R.id.iv_section_cover);
			holder.iv_section_cover_selector = (ImageView)convertView.findViewById( R.id.iv_section_cover_selector);
			holder.tv_section_name = (TextView)convertView.findViewById( R.id.tv_section_name);
			holder.tv_section_content_num = (TextView)convertView.findViewById( R.id.tv_section_content_num);
			holder.first_layer = convertView.findViewById( R.id.first_layer);
			// The square size is applied only when a row is first inflated. Recycled rows keep it
			// from then on.
			holder.first_layer.setLayoutParams( lp);
			convertView.setTag( holder);
    	} else {
    		holder = (ViewHolder)convertView.getTag();
    	}
    	
    	// Binding reads the list without taking the lock that refresh and appendMore hold.
    	final SectionBean section = sectionList.get(position);
    	
    	MyApplication.finalbitmap.display( holder.iv_section_cover, FinalBitmap.getOriginalImage(section.getSectionCover()));
    	// A null or empty section name falls back to a fixed label.
    	holder.tv_section_name.setText( TextUtils.isEmpty(section.getSectionName()) ? "其他" : section.getSectionName());
    	holder.tv_section_content_num.setText( String.valueOf(section.getSectionContentNum()));
    	
    	// A new listener is set on every bind, so it captures the section now shown at this
    	// position and not the one a recycled view showed before.
    	holder.iv_section_cover_selector.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized( lock){
					// A tap that arrives while ref is true returns without starting another
					// screen.
					if( ref == false){
						ref = true;
					}else{
						return;
					}
					
					context.startActivity( new Intent( context, BaguaSectionActivity.class).setAction("ACTION_FROM_SECTION").putExtra("SECTION_NAME",section.getSectionName()));
					// The guard is cleared only after startActivity returns.
					ref = false;
				}
			}
		});
    		
		return convertView;
	}

	
	class ViewHolder {
    	View first_layer;
    	ImageView iv_section_tag;
    	ImageView iv_section_cover;
    	ImageView iv_section_cover_selector;
    	TextView tv_section_name;
    	TextView tv_section_content_num;
    }
}
