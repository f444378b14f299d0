/*
 * Feeds a list of background thumbnails, optionally preceded by an "add photo" cell at position 0.
 * Each background is drawn by its type: images through the shared finalbitmap loader, colors as a
 * ColorDrawable and resources by id. Tapping a thumbnail marks it selected and reports it to the
 * item listener; tapping the add-photo cell hands this adapter to its listener, which can then
 * call add to insert at the front. add, setBackgroundList and item clicks synchronize on the
 * context object.
 */
package com.caldara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.bean.Background;
import com.caldara.util.DrawInfo;

import java.util.ArrayList;
import java.util.List;

public class SparksBackgroundAdapter extends BaseAdapter {
	private Context context;
	private List<Background> backgroundList;

	public SparksBackgroundAdapter(Context context) {
		this.context = context;
		backgroundList = new ArrayList<Background>();
	}

	public SparksBackgroundAdapter(Context context, List<Background> backgroundList) {
		this.context = context;
		// The given list is kept as the backing list itself, so later changes to it by the caller
		// show up after the next notify.
		this.backgroundList = backgroundList;
	}

	public void add(Background background) {
		// A null background is ignored; otherwise it goes to index 0 so the newest entry comes
		// first, creating the list if there is none.
		synchronized (context) {
			if (background != null) {
				if (backgroundList == null) {
					backgroundList = new ArrayList<Background>();
				}
				backgroundList.add(0, background);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * No notify happens here, so the caller must call notifyDataSetChanged for the new list to
	 * appear.
	 */
	public void setBackgroundList(List<Background> backgroundList) {
		synchronized (context) {
			this.backgroundList = backgroundList;
		}
	}

	private OnBackgroundItemClickListener onBackgroundItemClickListener;

	public static interface OnBackgroundItemClickListener {
		void onBackgroundItemClick(Background background);
	}

	public void setOnBackgroundItemClickListener(OnBackgroundItemClickListener onBackgroundItemClickListener) {
		this.onBackgroundItemClickListener = onBackgroundItemClickListener;
	}

	private OnAddPhotoClickListener onAddPhotoClickListener;

	public interface OnAddPhotoClickListener {
		void onAddPhotoClick(SparksBackgroundAdapter adapter);
	}

	public void setOnAddPhotoClickListener(OnAddPhotoClickListener onAddPhotoClickListener) {
		this.onAddPhotoClickListener = onAddPhotoClickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero, and the add-photo cell adds one, e.g. 4 backgrounds plus the
		// cell give 5.
		return (backgroundList == null ? 0 : backgroundList.size())
				+ (addPhotoEnable ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return backgroundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean addPhotoEnable = false;

	public void setAddPhotoEnable(boolean addPhotoEnable) {
		// Observers are notified only when the flag actually changes.
		if (this.addPhotoEnable != addPhotoEnable) {
			this.addPhotoEnable = addPhotoEnable;
			notifyDataSetChanged();
		}
	}

	private Background lastSelectedBackground;

	/**
	 * Selection is matched by reference in getView, so only the same instance held in the list is
	 * marked.
	 */
	public void setLastSelectedBackground(Background lastSelectedBackground) {
		this.lastSelectedBackground = lastSelectedBackground;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sparks_background_item, parent, false);
			holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_item.getLayoutParams();
			// Thumbnails are square, one 5.5th of the screen width; e.g. 1080 gives 196 pixels.
			lp.width = (int) (DrawInfo.sys_width / 5.5);
			lp.height = lp.width;
			holder.iv_item.setLayoutParams(lp);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		if (position == 0 && addPhotoEnable) {
			holder.iv_item.setImageResource(R.drawable.add_photo);
			holder.iv_selected.setVisibility(View.GONE);
			holder.iv_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onAddPhotoClickListener != null)
						onAddPhotoClickListener.onAddPhotoClick(SparksBackgroundAdapter.this);
				}
			});
		} else {
			// With the add-photo cell shown, positions shift down by one; e.g. position 3 reads
			// background 2.
			final Background background = backgroundList.get(position + (addPhotoEnable ? -1 : 0));
			holder.iv_selected.setVisibility(lastSelectedBackground == background ? View.VISIBLE : View.GONE);
			// A bad color string or loading failure is only logged, leaving the recycled
			// thumbnail's previous image in place.
			try {
				switch (background.getType()) {
					case NET_IMAGE:
					case LOCAL_IMAGE: {
						MyApplication.finalbitmap.display(holder.iv_item, background.getValue().getValue());
						break;
					}
					case COLOR: {
						holder.iv_item.setImageDrawable(new ColorDrawable(Color.parseColor(background.getValue().getValue())));
						break;
					}
					case RESOURCE: {
						holder.iv_item.setImageResource(background.getValue().getResourceId());
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.iv_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					synchronized (context) {
						// Without an item listener a tap changes nothing, not even the selection
						// mark.
						if (onBackgroundItemClickListener != null) {
							lastSelectedBackground = background;
							notifyDataSetChanged();
							onBackgroundItemClickListener.onBackgroundItemClick(background);
						}
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_item;
		ImageView iv_selected;
	}
}
