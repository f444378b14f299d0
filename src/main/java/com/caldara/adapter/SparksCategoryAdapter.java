/*
 * Binds a list of SparksCategory entries to fixed-height list rows, one row per entry, optionally
 * capped by setMax. Callers feed data through add, which either replaces or appends entries and
 * then refreshes the list. getLastTimeStamp reads the creation timestamp of the last entry held.
 * getView reuses rows through a ViewHolder and fills in the icon, the name and its colour, the
 * related-person line, one of three count bubbles and a typed background. A click on a row opens
 * SparksListActivty with the bound category.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.SparksListActivty;
import com.caldara.bean.Background;
import com.caldara.bean.SparksCategory;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.DrawInfo;
import com.caldara.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class SparksCategoryAdapter extends BaseAdapter {

	private List<SparksCategory> sparksCategorysList = new ArrayList<SparksCategory>();
	private Activity context;
	private AbsListView.LayoutParams lp;
	/**
	 * Static, so every adapter instance shares it; it is decoded once by the first constructor and
	 * passed as both the loading and the failure image for icons.
	 */
	private static Bitmap defaultIco;
	
	/**
	 * Cap on the number of rows; -1 or any other non-positive value means no cap (see getCount).
	 */
	private int max = -1;

	public SparksCategoryAdapter(Activity c) {
		super();
		context = c;
		if(defaultIco==null){
			defaultIco= BitmapFactory.decodeResource(c.getResources(), R.color.transparent);
		}
		// Each row fills the parent's width and is one quarter of DrawInfo.sys_width tall; getView
		// applies this only when it inflates a new row.
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,DrawInfo.sys_width/4);
	}

	/**
	 * With clear true the list is replaced, and a null or empty argument then leaves it empty;
	 * with clear false entries are appended. The list is always refreshed afterwards.
	 */
	public synchronized void add(List<SparksCategory> sparksCategorysList, boolean clear) {
		if (clear) {
			this.sparksCategorysList.clear();
		}
		if (sparksCategorysList != null && sparksCategorysList.size() > 0) {
			this.sparksCategorysList.addAll(sparksCategorysList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the creation timestamp of the last entry in list order, or 0 when the list is empty
	 * or the getter throws.
	 */
	public long getLastTimeStamp() {
		try {
			if (sparksCategorysList.size() > 0)
				return sparksCategorysList.get(sparksCategorysList.size() - 1).getSparks_category_create_timestamp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void setMax(int max) {
		this.max = max;
	}

	@Override
	public int getCount() {
		// Example: with 8 entries, max 5 gives 5 rows, max 20 gives 8, and max -1 gives 8; getView
		// therefore never asks for a position past the list.
		return max>0?Math.min(max,sparksCategorysList.size()):sparksCategorysList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is inflated; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sparks_category_item, parent, false);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.iv_ico = (ImageView)convertView.findViewById(R.id.iv_ico);
			holder.iv_background = (ImageView) convertView.findViewById(R.id.iv_background);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_related = (TextView) convertView.findViewById(R.id.tv_related);
			holder.btn_bubble_large = (Button) convertView.findViewById(R.id.btn_bubble_large);
			holder.btn_bubble_middle = (Button) convertView.findViewById(R.id.btn_bubble_middle);
			holder.btn_bubble_small=(Button) convertView.findViewById(R.id.btn_bubble_small);
			
			holder.btn_bubble_large.setVisibility(View.INVISIBLE);
			holder.btn_bubble_middle.setVisibility(View.INVISIBLE);
			holder.btn_bubble_small.setVisibility(View.INVISIBLE);
			
			convertView.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SparksCategory category = sparksCategorysList.get(position);

		MyApplication.finalbitmap.display(holder.iv_ico, FinalBitmap.getOriginalImage(category.getSparks_category_ico()), defaultIco, defaultIco);
		holder.tv_name.setText(category.getSparks_category_name());
		
		// Color.parseColor throws on a string it cannot parse, so the name falls back to white;
		// the bubbles below use the same fallback.
		try{
			holder.tv_name.setTextColor(Color.parseColor(category.getTitle_text_color()));
		}catch(Exception e){
			holder.tv_name.setTextColor(Color.WHITE);
		}
		
		// The line is set to GONE for a zero count so that a recycled row does not keep the
		// previous entry's text.
		if (category.getRelated_person() > 0) {
			holder.tv_related.setText(category.getRelated_person() + "个与你有关的人在这里悄悄吐槽");
			holder.tv_related.setVisibility(View.VISIBLE);
		} else {
			holder.tv_related.setVisibility(View.GONE);
		}
		// Exactly one bubble is visible, chosen by the total: 10000 or more uses the large one,
		// 1000–9999 the middle one, 1–999 the small one with the exact number, and 0 or less none.
		// Integer division truncates, so 12345 shows "12K+" and 1500 shows "1K+".
		if (category.getTotal_sparks() >= 10000) {
			holder.btn_bubble_large.setText(category.getTotal_sparks()/1000 + "K+");
			try{
				holder.btn_bubble_large.setTextColor(Color.parseColor(category.getBubble_text_color()));
			}catch(Exception e){
				holder.btn_bubble_large.setTextColor(Color.WHITE);
			}
			holder.btn_bubble_large.setVisibility(View.VISIBLE);
			holder.btn_bubble_middle.setVisibility(View.INVISIBLE);
			holder.btn_bubble_small.setVisibility(View.INVISIBLE);
		} else if (category.getTotal_sparks() >= 1000) {
			holder.btn_bubble_middle.setText(category.getTotal_sparks()/1000 + "K+");
			try{
				holder.btn_bubble_middle.setTextColor(Color.parseColor(category.getBubble_text_color()));
			}catch(Exception e){
				holder.btn_bubble_middle.setTextColor(Color.WHITE);
			}
			holder.btn_bubble_large.setVisibility(View.INVISIBLE);
			holder.btn_bubble_middle.setVisibility(View.VISIBLE);
			holder.btn_bubble_small.setVisibility(View.INVISIBLE);
		} else if (category.getTotal_sparks() > 0) {
			holder.btn_bubble_small.setText(category.getTotal_sparks()+"");
			try{
				holder.btn_bubble_small.setTextColor(Color.parseColor(category.getBubble_text_color()));
			}catch(Exception e){
				holder.btn_bubble_small.setTextColor(Color.WHITE);
			}
			holder.btn_bubble_large.setVisibility(View.INVISIBLE);
			holder.btn_bubble_middle.setVisibility(View.INVISIBLE);
			holder.btn_bubble_small.setVisibility(View.VISIBLE);
		}else{
			holder.btn_bubble_large.setVisibility(View.INVISIBLE);
			holder.btn_bubble_middle.setVisibility(View.INVISIBLE);
			holder.btn_bubble_small.setVisibility(View.INVISIBLE);
		}
		// Both image types are loaded from the value string through the shared loader; RESOURCE
		// builds a repeating drawable from a resource id. A parse or resource failure is only
		// printed.
		switch(category.getBackground().getType()){
			case COLOR:
				try{
					holder.iv_background.setImageDrawable(new ColorDrawable(Color.parseColor(category.getBackground().getValue().getValue())));
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case LOCAL_IMAGE:
			case NET_IMAGE:
				MyApplication.finalbitmap.display(holder.iv_background, FinalBitmap.getOriginalImage(category.getBackground().getValue().getValue()));
				break;
			case RESOURCE:
				try{
					holder.iv_background.setImageDrawable(DrawableUtils.getRepeatDrawable(category.getBackground().getValue().getResourceId()));
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		}
		// The listener is set again on every bind so that a recycled row opens the category it
		// currently shows, passed under the key "SPARKS_CATEGORY".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SparksListActivty.class);
				intent.putExtra("SPARKS_CATEGORY", category);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so that binding does not repeat the findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout rl_item;
		ImageView iv_ico;
		ImageView iv_background;
		TextView tv_name;
		TextView tv_related;
		Button btn_bubble_large;
		Button btn_bubble_middle;
		Button btn_bubble_small;
	}
}
