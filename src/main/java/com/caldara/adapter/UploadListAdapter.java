/*
 * Shows the local upload queue as a list, one row per upload bean, newest upload id first. Each
 * row's status text, icon and buttons follow the bean's status. The buttons send start, stop or
 * delete requests to UploadService, or open a screen for the item. The adapter keeps its own copy
 * of the beans and a map from upload id to the row holder last bound to it. updateStatus and
 * updateProgress use that map to redraw one visible row without rebinding the whole list.
 */
package com.caldara.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.caldara.activity.PicOrFilmDetailActivity;
import com.caldara.activity.PushVision;
import com.caldara.activity.UplodePictureActivity;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.bean.UploadItemBean;
import com.caldara.db.ISUser;
import com.caldara.service.UploadService;
import com.caldara.util.Common;
import com.caldara.util.Sys;
import com.caldara.util.UserInfoManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UploadListAdapter extends BaseAdapter {
	/**
	 * Keys are upload ids; a TreeMap keeps them in ascending order, which the reversed display
	 * order relies on.
	 */
	private Map<Integer, UploadItemBean> uploadItemList = new TreeMap<Integer, UploadItemBean>();
	/**
	 * Upload ids in descending order, giving display order: for ids {3, 7, 12} this is [12, 7, 3],
	 * so position 0 shows upload 12.
	 */
	private List<Integer> itemIdList = new LinkedList<Integer>();
	private LayoutInflater inflater;
	private Context context ;
	/**
	 * Maps an upload id to the holder it was last bound to, so updateStatus and updateProgress can
	 * redraw one row without rebinding the list. Entries are only changed in getView, where a
	 * holder's earlier id is dropped before it is mapped to the id it now shows.
	 */
	private Map<Integer, ViewHolder> mapViewHolder = new TreeMap<Integer, ViewHolder>();
	/**
	 * Never assigned, so passing it to setCompoundDrawables clears the status text's left icon.
	 */
	private Drawable normal = null;
	private Drawable success = null;
	private Drawable failed = null;
	private final int normalTextColor;
	/**
	 * ARGB colour for the percentage text while an upload runs; every other status uses
	 * normalTextColor.
	 */
	private final int progressTextColor = 0xFF009F9B;
	/**
	 * Read once here; the show button copies its profile fields into the detail bean.
	 */
	private ISUser user = null;

	public UploadListAdapter(Context context, Map<Integer, UploadItemBean> uploadItemList) {
		user = UserInfoManager.getUserInfoInstance();
		this.context = context;
		if(uploadItemList != null){
			this.uploadItemList.putAll(uploadItemList);
		}
		// The id list is rebuilt from the copied map, not from the argument, so a null argument
		// gives an empty list.
		itemIdList.addAll(this.uploadItemList.keySet());
		Collections.reverse(itemIdList);
		inflater = LayoutInflater.from(context);
		success = context.getResources().getDrawable(
				R.drawable.upload_success);
		// setCompoundDrawables draws a drawable only within its bounds, so both icons are sized
		// here to a 20dp square in pixels.
		int xy = Sys.Dp2Px(context, 20);
		success.setBounds(0, 0, xy, xy);
		failed = context.getResources().getDrawable(
				R.drawable.upload_failed);
		failed.setBounds(0, 0, xy, xy);
		normalTextColor = context.getResources().getColor(R.color.text);
	}

	@Override
	public int getCount() {
		return itemIdList.size();
	}

	@Override
	public Object getItem(int position) {
		// Position is turned into an upload id through the reversed list, then looked up in the
		// map.
		return uploadItemList.get(itemIdList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The order is rebuilt before super so that getCount and getItem already match the map
		// when the list view queries them again.
		itemIdList.clear();
		itemIdList.addAll(uploadItemList.keySet());
		Collections.reverse(itemIdList);
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces every bean, so a null or empty map leaves the list empty.
	 */
	public void updateItems(Map<Integer, UploadItemBean> uploadItemList) {
		this.uploadItemList.clear();
		if(uploadItemList != null){
			this.uploadItemList.putAll(uploadItemList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Acts only when the id has both a bean and a bound holder; ids never bound, or whose holder
	 * went to another id, change nothing. Success shows delete, plus show for non-picture items.
	 * Failure shows reupload and delete. Waiting shows only stop, and uploading hides every
	 * button.
	 */
	public void updateStatus(int itemId) {
		UploadItemBean item = uploadItemList.get(itemId);
		ViewHolder holder = mapViewHolder.get(itemId);
		if (item != null && holder != null) {
			if (item.getItem_status() == UploadItemBean.STATUS_SUCCESS) {
					holder.uploadStatus.setText("完成");
					holder.uploadStatus.setTextColor(normalTextColor);
					holder.uploadStatus
							.setCompoundDrawables(success, null, null, null);
					holder.reupload.setVisibility(View.GONE);
					holder.delete.setVisibility(View.VISIBLE);
					holder.show.setVisibility(item.getItem_type() == UploadItemBean.ITEM_PICTURE ? View.GONE : View.VISIBLE);
					holder.stop.setVisibility(View.GONE);
			} else if (item.getItem_status() == UploadItemBean.STATUS_FAILED) {
				holder.uploadStatus.setText("上传失败" );
				holder.uploadStatus.setTextColor(normalTextColor);
				holder.uploadStatus.setCompoundDrawables(failed, null, null,
						null);
				holder.reupload.setVisibility(View.VISIBLE);
				holder.delete.setVisibility(View.VISIBLE);
				holder.show.setVisibility(View.GONE);
				holder.stop.setVisibility(View.GONE);
			} else if (item.getItem_status() == UploadItemBean.STATUS_UPLOADING) {
				holder.uploadStatus.setText( item.getItem_progress() + "%");
				holder.uploadStatus.setTextColor(progressTextColor);
				holder.uploadStatus
						.setCompoundDrawables(normal, null, null, null);
				holder.reupload.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.show.setVisibility(View.GONE);
				holder.stop.setVisibility(View.GONE);
			} else if (item.getItem_status() == UploadItemBean.STATUS_WAITE) {
				holder.uploadStatus.setText("等待中");
				holder.uploadStatus.setTextColor(normalTextColor);
				holder.uploadStatus.setCompoundDrawables(normal, null, null,
						null);
				holder.reupload.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.show.setVisibility(View.GONE);
				holder.stop.setVisibility(View.VISIBLE);
			}else {
				holder.uploadStatus.setText("");
				holder.uploadStatus.setTextColor(normalTextColor);
				holder.uploadStatus.setCompoundDrawables(normal, null, null,
						null);
				holder.reupload.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.show.setVisibility(View.GONE);
				holder.stop.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Changes only the percentage text, leaving colour, icon and buttons as the last updateStatus
	 * set them.
	 */
	public void updateProgress(int itemId) {
		UploadItemBean item = uploadItemList.get(itemId);
		ViewHolder holder = mapViewHolder.get(itemId);
		if (item != null && holder != null) {
			holder.uploadStatus.setText(item.getItem_progress() + "%");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.upload_item, null);
			holder = new ViewHolder();
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.uploadStatus = (TextView) convertView.findViewById(R.id.upload_status);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			holder.reupload = (TextView) convertView.findViewById(R.id.reupload);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.show = (TextView) convertView.findViewById(R.id.show);
			holder.stop = (TextView) convertView.findViewById(R.id.stop);
			holder.imagePreview = (ImageView) convertView.findViewById(R.id.image_preview);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final UploadItemBean item = uploadItemList.get(itemIdList.get(position));
		// A recycled holder may still be mapped to the id it showed before. Removing that entry
		// keeps updateStatus for the old id from redrawing a row that now shows another item.
		// Collection.remove drops one matching entry, and ViewHolder uses identity equality, so
		// each holder stays mapped to at most one id.
		mapViewHolder.values().remove(holder);
		// If this id was mapped to another holder, put replaces it, so each id maps to at most one
		// holder too.
		mapViewHolder.put(item.getUploadId(), holder);
		// Must follow the put, because updateStatus finds the holder through mapViewHolder.
		updateStatus(item.getUploadId());
		holder.title.setText(item.getItem_type_string());
		holder.time.setText(Common.sgmdate_ex(item.getItem_time()));
		
		if(TextUtils.isEmpty(item.getText_content())){
			holder.text_content.setVisibility(View.GONE);
		}else{
			holder.text_content.setText(item.getText_content());
			holder.text_content.setVisibility(View.VISIBLE);
		}
		
		switch (item.getItem_type()) {
		case UploadItemBean.ITEM_VISION: {
			MyApplication.finalbitmap.display(holder.imagePreview, "file://" + item.getVision_picture_path());
		}
			break;
		case UploadItemBean.ITEM_PICTURE: {
			MyApplication.finalbitmap.display(holder.imagePreview, "file://" + item.getPicture_path());
		}
			break;
		default:
			break;
		}

		// Listeners are set again on every bind, so a recycled row's buttons act on the bean it
		// now shows.
		holder.reupload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getItem_status() == UploadItemBean.STATUS_UPLOADING) {// 正在上传的不能点击
					return;
				}
				if( item.getItem_status() == UploadItemBean.STATUS_WAITE){
					return;
				}
				// The bean is reset before the service is asked to start it; the row is not
				// redrawn here.
				item.setItem_status(UploadItemBean.STATUS_NORMAL);
				item.setItem_progress(0);
				startUploadItem(item.getUploadId());
			}
		});
		
		holder.imagePreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (item.getItem_status() == UploadItemBean.STATUS_UPLOADING) {// 正在上传的不能点击
					return;
				}
				if( item.getItem_status() == UploadItemBean.STATUS_WAITE){
					return;
				}
				Intent intent;
				// Item types other than picture and vision start no activity.
				switch(item.getItem_type()){
					case UploadItemBean.ITEM_PICTURE:
						intent = new Intent(UploadListAdapter.this.context ,UplodePictureActivity.class);
						intent.putExtra("UplodePictureActivity.PICTURE_DESC", item.getText_content());
						intent.putExtra("UplodePictureActivity.PICTURE_URI", item.getPicture_path());
						// The same item-id extra key used by the service intents, so the opened
						// screen can name this upload.
						intent.putExtra("com.caldara.UploadService.ITEM_ID", item.getUploadId());
						context.startActivity(intent);
						break;
					case UploadItemBean.ITEM_VISION:
						intent = new Intent(UploadListAdapter.this.context ,PushVision.class);
						intent.putExtra(PushVision.DESC_CONTENT, item.getText_content());
						intent.putExtra(PushVision.PICTURE_PATH, item.getVision_picture_path());
						intent.putExtra("com.caldara.UploadService.ITEM_ID", item.getUploadId());
						// vision_type 0 sends a picture push; any other value sends a video push
						// and adds the video path.
						if(item.getVision_type() == 0){
							intent.setAction(PushVision.PUSH_PICTURE);
						}else{
							intent.setAction(PushVision.PUSH_VIDEO);
							intent.putExtra(PushVision.VIDEO_PATH, item.getVision_video_path());
						}
						context.startActivity(intent);
						break;
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getItem_status() == UploadItemBean.STATUS_UPLOADING) {// 正在上传的不能点击
					Common.tip(context, "上传过程中无法进行此操作");
				} else {
					removeUploadItem(item.getUploadId());
				}
			}
		});

		holder.stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getItem_status() == UploadItemBean.STATUS_UPLOADING) {// 正在上传的不能点击
					Common.tip(context, "上传过程中无法进行此操作");
				} else {
					stopUploadItem(item.getUploadId());
				}

			}
		});
		
		holder.show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only vision items open a detail screen. The bean combines the current user's
				// profile with the item's server id and local file paths.
				if(item.getItem_type() == UploadItemBean.ITEM_VISION){
					PicAndFilmBean bean = new PicAndFilmBean();
					bean.setCollegeid(user.college);
					bean.setCollegename(user.collegename);
					bean.setHeadimg(user.head_img);
					bean.setId(item.getServerId());
					bean.setUsername(user.name);
					bean.setUid(user.uid);
					bean.setSex(user.sex);
					bean.setVideo("file://" + item.getVision_video_path());
					bean.setPath("file://" + item.getVision_picture_path());
					bean.setAge(user.age);
					Intent intent = new Intent(context ,PicOrFilmDetailActivity.class);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * This helper, stopUploadItem and removeUploadItem differ only in their action. Each passes
	 * the upload id under one extra key through startService.
	 */
	private void startUploadItem(int itemId) {
		Intent intent = new Intent(context, UploadService.class);
		intent.setAction("com.caldara.UploadService.START_UPLOAD");
		intent.putExtra("com.caldara.UploadService.ITEM_ID", itemId);
		context.startService(intent);
	}

	private void stopUploadItem(int itemId) {
		Intent intent = new Intent(context, UploadService.class);
		intent.setAction("com.caldara.UploadService.STOP_UPLOAD");
		intent.putExtra("com.caldara.UploadService.ITEM_ID", itemId);
		context.startService(intent);
	}

	private void removeUploadItem(int itemId) {
		Intent intent = new Intent(context, UploadService.class);
		intent.setAction("com.caldara.UploadService.DEL_UPLOAD");
		intent.putExtra("com.caldara.UploadService.ITEM_ID", itemId);
		context.startService(intent);
	}

	private class ViewHolder {
		public ImageView imagePreview;
		public TextView delete ;
		public TextView reupload ;
		public TextView show;
		public TextView stop;
		public TextView time;
		public TextView title;
		public TextView text_content;
		public TextView uploadStatus;
		public LinearLayout ll_content;
		
	}

}
