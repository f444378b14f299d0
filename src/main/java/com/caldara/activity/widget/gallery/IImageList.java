/*
 * Contract for a positional list of IImage entries: size checks, lookup by index or Uri, finding
 * an entry's index, removal by entry or index, closing, and a string map from getBucketIds.
 */
package com.caldara.activity.widget.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
	boolean isEmpty();

	int getCount();

	IImage getImageAt(int index);

	IImage getImageForUri(Uri uri);

	int getImageIndex(IImage image);

	boolean removeImage(IImage image);

	boolean removeImageAt(int index);

	void close();

	HashMap<String, String> getBucketIds();
}
