/*
 * An abstract bottom-style dialog that shows a grid of colour swatches from Common.getColorMap and
 * reports each tap to colorSelectCallBack, which subclasses implement. The index selectColor is
 * shared between the dialog and its adapter: setSelectedColor and swatch taps change it, then
 * notifyDataSetChanged redraws the marker. Touches that no view inside the window handles reach
 * onTouchEvent and close the dialog. Swatch taps do not close it.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldara.R;
import com.caldara.bean.ColorBean;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.Sys;

import java.util.Map;

public abstract class ZoneRandomBg extends Dialog{
	private Context context;
	/**
	 * Read by position: entry i is drawn as grid cell i, so the keys must run from 0 to size-1.
	 */
	public Map<Integer, ColorBean> colorMap;
	/**
	 * Defaults to 0, so the first swatch is marked until a selection is set.
	 */
	private int selectColor = 0;
	private LayoutInflater inflater;
	private GridView gvColorSet;
	private ColorSetAdapter adapter;
	public ZoneRandomBg(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		colorMap = Common.getColorMap();
		init();
		// Set after init, once the window's content and width are in place.
		ZoneRandomBg.this.getWindow().setWindowAnimations(R.style.select_color_dialog_anim);// 添加动画
	}

	/**
	 * 设置当前选中颜色
	 * @param position
	 */
	public void setSelectedColor(int position) {
		// Takes a grid position, which is the same as a colorMap key, not a resource id.
		selectColor = position;
		adapter.notifyDataSetChanged();
	}
	
	private void init() {
		ZoneRandomBg.this.setContentView(R.layout.zone_random_bg);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = DrawInfo.sys_width;
		this.getWindow().setAttributes(lp);
		gvColorSet = (GridView) findViewById(R.id.gv_color_set);
		inflater = LayoutInflater.from(context);
		adapter = new ColorSetAdapter();
		gvColorSet.setAdapter(adapter);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.dismiss();
		return super.onTouchEvent(event);
	}
	
	/**
	 * 颜色选中回调
	 * @param colornum 颜色索引
	 * @param resid 颜色资源ID
	 */
	public abstract void colorSelectCallBack(int colornum, int resid);
	
	private class ColorSetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// An unset map shows an empty grid instead of failing in getView.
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
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.color_item, null);
				holder = new ViewHolder();
				holder.color = (ImageView) convertView.findViewById(R.id.color);
				holder.color_selected = (ImageView) convertView.findViewById(R.id.color_selected);
				ViewGroup.LayoutParams lp = holder.color.getLayoutParams();
				// Sizes each swatch as a square a third of the width left after 140dp. For
				// example, 1080 px with 140dp = 420 px gives (1080 - 420) / 3 = 220 px.
				lp.height = (DrawInfo.sys_width - Sys.Dp2Px(context, 140)) / 3;
				lp.width = lp.height;
				holder.color.setLayoutParams(lp);
				convertView.setTag(holder);
				// The holder is also tagged on the ImageView, so the click listener can read the
				// index and resource from the tapped view.
				holder.color.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(selectColor == position) {
				holder.color_selected.setVisibility(View.VISIBLE);
			} else {
				holder.color_selected.setVisibility(View.GONE);
			}
			
			// Rewritten on every bind, because recycled rows carry the holder of an earlier
			// position.
			holder.colornum = position;
			holder.resid = colorMap.get(position).color;
			holder.color.setBackgroundResource(holder.resid);
			holder.color.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();
					selectColor = position;
					// Redraws the grid so the marker moves to the tapped swatch before the
					// subclass is notified.
					notifyDataSetChanged();
					colorSelectCallBack(h.colornum, h.resid);
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			ImageView color;
			ImageView color_selected;
			int colornum;
			int resid;
		}
	}
	

}
