/*
 * Presents a full-screen grid of color swatches taken from Common.getColorMap and reports the
 * tapped swatch to the subclass. The constructor loads the map, then init inflates the layout and
 * attaches the inner adapter. The adapter builds one cell per map entry and marks the cell whose
 * position equals selectColor. Subclasses implement colorSelectCallBack to receive the tapped
 * position and its color resource. Callers can move the marker with setSelectedColor.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.bean.ColorBean;
import com.caldara.util.Common;

import java.util.Map;

public abstract class ColorSelectDialog extends Dialog {
	private int selectColor = 0;
	private Context context;
	private GridView gvColorSet;
	private LayoutInflater inflater;
	private ColorSetAdapter adapter;
	
	/**
	 * Entries are looked up by grid position, so the keys are expected to be the integers 0 to
	 * size-1. With keys 0, 1 and 2 the grid shows three swatches.
	 */
	public Map<Integer, ColorBean> colorMap;
	
	public ColorSelectDialog(Context context) {
		super(context,R.style.Theme_Light_FullScreenDialogAct);
		
		this.context = context;
		this.colorMap = Common.getColorMap();
		init();
		getWindow().setWindowAnimations(R.style.select_color_dialog_anim);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	private void init(){
		setContentView(R.layout.color_select_dialog);
		gvColorSet = (GridView) findViewById(R.id.gv_color_set);
		inflater = LayoutInflater.from(context);
		adapter = new ColorSetAdapter();
		gvColorSet.setAdapter(adapter);
	}

	
	public abstract void colorSelectCallBack(int id,int resid);
	
	@Override
	public void dismiss() {
		if (isShowing())
			super.dismiss();
	}

	/**
	 * Stores the position to mark and redraws the grid, so getView decides again which cell shows
	 * the selection image.
	 */
	public void setSelectedColor(int postion){
		selectColor = postion;
		adapter.notifyDataSetChanged();
	}
	
	private class ColorSetAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null map gives an empty grid instead of a failure.
			return colorMap == null ? 0 : colorMap.size();
		}

		@Override
		public Object getItem(int position) {
			return colorMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.color_item, null);
				holder = new ViewHolder();
				holder.color = (ImageView)convertView.findViewById(R.id.color);
				holder.color_selected = (ImageView) convertView.findViewById(R.id.color_selected);
				convertView.setTag(holder);
				// The swatch view carries the holder as well, so the click listener can recover
				// the cell's position and color from the clicked view alone.
				holder.color.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(selectColor == position)
				holder.color_selected.setVisibility(View.VISIBLE);
			else
				holder.color_selected.setVisibility(View.GONE);
			// Position and color are written on every bind because a recycled cell may have
			// belonged to another position.
			holder.colornum = position;
			holder.resid = colorMap.get(position).color;
			holder.color.setBackgroundResource(holder.resid);
			holder.color.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();
					h.color_selected.setVisibility(View.VISIBLE);
					selectColor = position;
					colorSelectCallBack(h.colornum,h.resid);
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			int colornum;
			int resid;
			ImageView color;
			ImageView color_selected;
		}
		
	}
	
}
