/*
 * Keeps one shared instance that holds a ContentResolver and the last folder list it read. init
 * must run before getImagesBucketList, which queries all external images, newest first, and files
 * each one under its bucket id.
 */
package com.caldara.picuplod;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore and groups them by folder (bucket).
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageBucket> buckets;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * The folders with their pictures, newest pictures first. refresh false hands back the list
	 * read last time, if there is one.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// The cached list comes back as is; pictures added since the last read show up only with
		// refresh true.
		if (!refresh && buckets != null) {
			return buckets;
		}
		// LinkedHashMap keeps folders in the order they first appear, so with the newest-first
		// sort the folder holding the newest picture comes first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// The column indices 0 to 3 read below follow the order of the columns array.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the map empty, so an empty list is cached and returned.
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String bucketId = cur.getString(2);
					ImageBucket bucket = map.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(3);
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cur.getString(0);
					item.imagePath = cur.getString(1);
					// No separate thumbnail is looked up; thumbnails are decoded from the full
					// picture file.
					item.thumbnailPath = item.imagePath;
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// A new list replaces the cached one; callers holding the old list keep it unchanged.
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
