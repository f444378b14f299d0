/*
 * Builds a grid of at most ten square picture cells for a user's home page from a
 * HomepageMasterBean. When the signed-in user owns the page, images still in the UploadService
 * queue go first and an add-photo cell may be appended. getCount works out current_max and more,
 * and getView reads both to give each cell its role: add photo, view more, or a normal image. A
 * normal image opens the detail page, or the upload list if it is not yet stored.
 * notifyDataSetChanged rebuilds both lists from master before redrawing, so callers change master
 * and then notify. Subclasses learn through getCountCallback whether any image exists.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.MorePicturesActivity;
import com.caldara.activity.PictureDetailsActivity;
import com.caldara.activity.UploadListActivity;
import com.caldara.bean.HomepageMasterBean;
import com.caldara.bean.ImageBean;
import com.caldara.service.UploadService;
import com.caldara.util.DrawInfo;
import com.caldara.util.UserInfoManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class HomePageImageAdapter extends BaseAdapter {

	/**
	 * Upper bound on cells in the grid, add-photo cell included.
	 */
	private static final int MAX_SHOW = 10;

	private class ViewHolder {
		ImageView uPicImg, zone_pic_item_holder_tran;
		TextView tv_more_or_photo;

		TextView uplode_photo_progress;
	}

	private LayoutInflater inflater;

	private List<ImageBean> mList = new ArrayList<ImageBean>();

	private Activity mContext;
	private List<ImageBean> uploadList = new ArrayList<ImageBean>();
	/**
	 * Each cell is a square one fifth of the screen width, applied as layout params when a cell is
	 * inflated.
	 */
	private int width = DrawInfo.sys_width / 5;
	private HomepageMasterBean master;
	/**
	 * Total picture count reported by master. It can exceed the images held here and drives the
	 * view-more decision.
	 */
	private int totaliamge;
	/**
	 * current_max is the cell count last returned by getCount. getView uses it to find the last
	 * and second-to-last cells.
	 */
	private int owneruid, current_max;
	private boolean isself = false;
	private boolean more = false;
	
	public HomePageImageAdapter(Activity context, HomepageMasterBean master) {

		if (master.getImageList() != null) {
			mList.addAll(master.getImageList());
		}
		this.mContext = context;
		this.master = master;
		owneruid = master.getUid();
		totaliamge = master.getPricturecnt();
		inflater = LayoutInflater.from(context);
		isself = UserInfoManager.getUserInfoInstance().uid == owneruid;
		if(isself){
			try {
				// Upload-queue images are placed ahead of the stored ones. If reading the queue
				// throws, the stack trace is printed and the grid shows stored images only.
				uploadList.addAll(UploadService.getUploadServiceInstance().getImageUploadList());
				mList.addAll(0, uploadList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void getCountCallback(boolean hasData);

	@Override
	public int getCount() {
		// For an owner with 4 images, current_max is min(4, 10) + 1 = 5, so the fifth cell is
		// add-photo. A visitor with 12 pictures in total and 10 loaded gets 10 cells with more
		// true. An owner with 10 or more gets 10 cells with more true.
		getCountCallback(mList.size() > 0);
		current_max = Math.min(mList.size(), MAX_SHOW);
		if (isself && current_max < MAX_SHOW) {
			current_max++;
		}
		more = false;
		if (totaliamge > MAX_SHOW || (isself && totaliamge >= MAX_SHOW)) {
			more = true;
		}
		return current_max;
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		mList.clear();
		uploadList.clear();
		if (master.getImageList() != null) {
			mList.addAll(master.getImageList());
		}
		owneruid = master.getUid();
		totaliamge = master.getPricturecnt();
		isself = UserInfoManager.getUserInfoInstance().uid == owneruid;
		if(isself){
			try {
				List<ImageBean> list = UploadService.getUploadServiceInstance().getImageUploadList();
				if(list != null){
					uploadList.addAll(list);
				}
				mList.addAll(0, uploadList);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {					
					e1.printStackTrace();
				}
			}
		}
		super.notifyDataSetChanged();
	}

	// 打开图片详情页
	private void getPictureDetails(final ImageBean iamge) {

		Intent intent = new Intent(mContext, PictureDetailsActivity.class);
		// Position of the image within master's own list, which excludes uploads. It falls back to
		// 0 when the image is not found there.
		intent.putExtra("CURRENT_POSITION",Math.max(0,master.getImageList().indexOf(iamge)));
		intent.putExtra("TOTAL_IMAGE", totaliamge);
		intent.putExtra("IMAGE_LIST", (Serializable) master.getImageList());
		intent.putExtra("IMAGE_OWNER", owneruid);
		mContext.startActivity(intent);
		// When the activity runs inside a parent activity, the slide transition is applied to the
		// parent.
		if (mContext.getParent() != null) {
			mContext.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.iamge_item, null);
			viewHolder.uPicImg = (ImageView) view.findViewById(R.id.image_item_holder);
			viewHolder.tv_more_or_photo = (TextView) view.findViewById(R.id.tv_show_more);
			viewHolder.zone_pic_item_holder_tran = (ImageView) view.findViewById(R.id.image_item_holder_tran);
			viewHolder.uplode_photo_progress = (TextView) view.findViewById(R.id.uplode_image_progress);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
			view.setLayoutParams(lp);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ImageBean iamgeTemp = null;
		try {
			// The owner's add-photo cell lies one past the end of mList, so get throws there and
			// the image stays null.
			iamgeTemp = mList.get(position);
		} catch (Exception e) {
		}

		final ImageBean iamge = iamgeTemp;

		// 3: upload failed, 4: upload done
		if (iamge != null) {
			// A positive id marks an image already stored on the server and takes precedence over
			// status. Status 4 without an id is logged and drawn like a stored image, and other
			// statuses get the uploading overlay.
			if (iamge.getId() > 0) {
				viewHolder.zone_pic_item_holder_tran.setImageResource(R.drawable.head_selector);
			} else if (iamge.getStatus() == 3) {
				viewHolder.zone_pic_item_holder_tran.setImageResource(R.drawable.upload_failed_selector);
			} else if (iamge.getStatus() == 4) {
				Log.w("HomePageImageAdapter", "Illegal status of image to show in home page!");	
				viewHolder.zone_pic_item_holder_tran.setImageResource(R.drawable.head_selector);
			} else {
				viewHolder.zone_pic_item_holder_tran.setImageResource(R.drawable.uploading_selector);
			}
		} else {
			viewHolder.zone_pic_item_holder_tran.setImageResource(R.drawable.head_selector);
		}

		// On the last cell, the owner always gets add-photo. A visitor gets view-more when more is
		// true. For an owner whose 10 cells are full of images, this cell shows add-photo instead
		// of the tenth image.
		if (current_max == position + 1) {
			if (isself) {
				viewHolder.uplode_photo_progress.setVisibility(View.GONE);
				viewHolder.uPicImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.btn_style_add_photo));
				viewHolder.tv_more_or_photo.setVisibility(View.GONE);
				viewHolder.zone_pic_item_holder_tran.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 添加照片
						mContext.sendBroadcast(new Intent("UserHomePage2.ACTION_ADD_IMAGE"));
					}
				});
			} else if (more) {
				showMoreImage(viewHolder, iamge, position);
			} else {
				showNormalImage(viewHolder, iamge, position);
			}
		} else if (current_max == position + 2) {
			// 当前多了加号，多了查看更多的时候
			if (isself && more) {
				// With an owner and more, the last cell is add-photo, so view-more moves to the
				// cell before it.
				showMoreImage(viewHolder, iamge, position);
			} else {
				showNormalImage(viewHolder, iamge, position);
			}
		} else {
			showNormalImage(viewHolder, iamge, position);
		}
		return view;
	}

	/**
	 * 展示图片
	 * 
	 * @param viewHolder
	 * @param iamge
	 * @param position
	 */
	private void showNormalImage(final ViewHolder viewHolder, final ImageBean iamge, int position) {

		viewHolder.uplode_photo_progress.setVisibility(View.GONE);
		// The image is never null here: only the owner's add-photo cell lies past the end of
		// mList, and that cell never reaches this method.
		MyApplication.finalbitmap.display(viewHolder.uPicImg, iamge.getUrl());
		viewHolder.tv_more_or_photo.setVisibility(View.GONE);
		viewHolder.zone_pic_item_holder_tran.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Images without a server id are still uploading or failed, so a tap opens the
				// upload list instead.
				if (iamge.getId() > 0) {
					getPictureDetails(iamge);
				}else{
					Intent intent = new Intent(mContext, UploadListActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 更多的时候显示的图片
	 * 
	 * @param viewHolder
	 * @param iamge
	 * @param position
	 */
	private void showMoreImage(final ViewHolder viewHolder, final ImageBean iamge, final int position) {
		viewHolder.uplode_photo_progress.setVisibility(View.GONE);
		MyApplication.finalbitmap.display(viewHolder.uPicImg, iamge.getUrl());
		viewHolder.tv_more_or_photo.setVisibility(View.VISIBLE);
		viewHolder.tv_more_or_photo.setText("查看更多");

		viewHolder.zone_pic_item_holder_tran.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MorePicturesActivity.class);
				intent.putExtra("TOTAL_IMAGE", totaliamge);
				intent.putExtra("IMAGE_LIST", (Serializable) master.getImageList());
				intent.putExtra("IMAGE_OWNER", owneruid);
				// Unlike the detail page, this is started for a result.
				mContext.startActivityForResult(intent,4353);
			}
		});
	}

}
