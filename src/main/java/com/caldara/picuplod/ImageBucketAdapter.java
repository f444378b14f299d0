/*
 * Adapts a list of ImageBucket into cells inflated from item_image_bucket, showing each folder's
 * name, count and a preview of its first picture, or TestPicActivity.bimap for a folder with no
 * pictures.
 */
package com.caldara.picuplod;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;

import java.util.List;

/**
 * One cell for each photo folder: its first picture, its name and how many pictures it holds.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private List<ImageBucket> dataList;
	private LayoutInflater mInflater;

	public ImageBucketAdapter(Activity activity, List<ImageBucket> list) {
		this.dataList = list;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid instead of throwing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused, so every view in it must be set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageBucket bucket = dataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// The preview is decoded from the file again each time a cell is bound, at about 120
			// px on its longer side.
			image.setImageBitmap(Bimp.thumbnail(bucket.imageList.get(0).thumbnailPath, 120));
		} else {
			image.setImageBitmap(TestPicActivity.bimap);
		}
		return convertView;
	}
}
