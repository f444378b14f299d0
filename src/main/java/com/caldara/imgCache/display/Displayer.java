/*
 * Shows a bitmap in a view once loading completes, or a failure state, following the given display
 * config.
 */
package com.caldara.imgCache.display;

import android.graphics.Bitmap;
import android.view.View;

import com.caldara.imgCache.core.BitmapDisplayConfig;

public interface Displayer {
	public void loadCompletedisplay(View imageView, Bitmap bitmap,BitmapDisplayConfig config);
    public void loadFailDisplay(View imageView,BitmapDisplayConfig config);
}
