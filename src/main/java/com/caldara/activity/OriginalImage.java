/*
 * Shows one image full screen with pinch zoom, and a tap on the image closes the screen. initView
 * reads the intent extras and picks the mode. An "imgurl" extra marks a local image the user may
 * drop, shown with a delete button. Otherwise an "OriginalImageUrl" is first shown as a preview
 * through the shared FinalBitmap. It is then replaced by the full image, taken from a cached file
 * on storage or downloaded by the downloadImage task. The task and onCreate share the data and
 * showBitmap fields, and onDestroy releases the bitmap and the zoom attacher.
 */
package com.caldara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.widget.PhotoViewAttacher;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.imgCache.core.BitmapDecoder;
import com.caldara.util.Common;
import com.caldara.util.FileUtils;
import com.caldara.util.MD5Util;
import com.caldara.util.Util;
import com.caldara.util.network.QHttpUtil;

import java.io.File;

public class OriginalImage extends BaseActivity {
	private ImageView showImage;
    private PhotoViewAttacher mAttacher;
    /**
     * Local file path in delete mode, otherwise the remote image URL; stays null when the intent
     * has no extras.
     */
    private String imageURl;
    /**
     * Raw image bytes, filled either from the cached file or by downloadImage on its worker
     * thread, and read afterwards in onPostExecute.
     */
    private byte[] data;
    private ProgressBar LordImage;
    private Bitmap showBitmap;
    private Button delImg;
    private boolean isDelImg = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActToGroup("logined", this);
        setContentView(R.layout.view_original_image);
        // initView must run first, because it sets imageURl and isDelImg, which the branch below
        // reads.
        this.initView();
        if(!isDelImg && !TextUtils.isEmpty(imageURl)){
        	// The cache file name is the MD5 of the URL plus the URL's image extension, under the
        	// user image folder, so the same URL always maps to the same file.
        	File sdimage = new File(BaseActivity.FINAL_USER_IMAGE_PATH+MD5Util.encode(imageURl)+FileUtils.getImageFileExtension(imageURl));
        	if(!sdimage.exists()){
        		LordImage.setVisibility(View.VISIBLE);
        		// Not cached: the progress bar stays visible until onPostExecute hides it, and the
        		// zoom attacher is made there, after the bitmap is set.
        		new downloadImage().execute(imageURl);
        	}else{
        		try {
        			data = FileUtils.getBytes(sdimage);
    		        // Decoded with sampling down to the display config's maximum width and height
    		        // rather than at full resolution.
    		        showBitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(data, 0, data.length,
	                		FinalBitmap.getDisplayConfig().getMaxBitmapWidth(), FinalBitmap.getDisplayConfig().getMaxBitmapHeight());
        			showImage.setImageBitmap(showBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
    			 // Made even when the kept file could not be read, so a tap still closes the screen.
    			 mAttacher = new PhotoViewAttacher(showImage);
    			 mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						OriginalImage.this.finish();
					}
				});
    			 
        	}
        }else{
        	// Delete mode, or no URL: imageURl is decoded directly as a local file path with no
        	// size limit.
        	showBitmap = BitmapFactory.decodeFile(imageURl);
			showImage.setImageBitmap(showBitmap);
    		mAttacher = new PhotoViewAttacher(showImage);
    		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					OriginalImage.this.finish();
				}
			});
    	}
        delImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The delete button hands RESULT_OK back to the caller; the intent carries no
				// extras, so the result code alone signals that the image should be dropped.
				Intent i = new Intent(OriginalImage.this, PublishBaGua.class);
				// Detaches the bitmap from the view before finishing, since onDestroy recycles it.
				showImage.setImageBitmap(null);
				setResult(RESULT_OK, i);
				finish();
			}
		});
    }
	private void initView() {
		delImg = (Button) findViewById(R.id.btn_delImg);
		LordImage = (ProgressBar) findViewById(R.id.loadimage);
		showImage = (ImageView) findViewById(R.id.imageview);
		Bundle b = getIntent().getExtras();
    	if(b!=null){
    		imageURl = b.getString("imgurl");
    		// A non-empty "imgurl" means a local image opened for deletion; it is shown as a file
    		// and the network path below is skipped.
    		if(!Common.empty(imageURl)){
    			isDelImg = true;
    			delImg.setVisibility(View.VISIBLE);
    		}else{
	    		try {
		    		imageURl = getIntent().getStringExtra("OriginalImageUrl");
		    		String displayurl = getIntent().getStringExtra("display");
		    		// A "display" URL, when given, is shown as a quick preview while the full
		    		// image loads; without it the original URL itself goes through the shared
		    		// loader.
		    		if(displayurl !=null)
		    			MyApplication.finalbitmap.display(showImage, displayurl);
		    		else
		    			MyApplication.finalbitmap.display(showImage, imageURl);
	    		} catch (Exception e) {
					e.printStackTrace();
				}
	    		// A value that is not a URL is mapped to its original-image URL through
	    		// FinalBitmap before the cache lookup in onCreate.
	    		if(!Util.isUrl(imageURl)){
	    			imageURl = FinalBitmap.getOriginalImage(imageURl);
	    		}
    		}
    	}
	}
    @Override
    protected void onDestroy() {
        // Either may still be null if the download had not finished or the decode failed, hence
        // the checks.
        if(mAttacher != null)
            mAttacher.cleanup();
        if(showBitmap != null)
        	showBitmap.recycle();
        super.onDestroy();
    }
    
    private class downloadImage extends AsyncTask<String, Integer, String>{
   	 
  		@Override
  	    protected void onPreExecute() {
  	        super.onPreExecute();
  	 
  	    }
  		@Override
  		protected void onProgressUpdate(Integer... values) {
  			super.onProgressUpdate(values);
  			LordImage.setProgress(values[0]);// 这里刷新进度条
  		}
  		
  		@Override
  		protected String doInBackground(String... params) {
  			Log.i("doInBackground", params[0]);
  				// The bytes are stored in the shared field instead of being returned;
  				// onPostExecute reads that field once this finishes.
  				data = QHttpUtil.download_image1(params[0]);
  			return null;
  		}

  		@Override
  	    protected void onPostExecute(String uri) {
  	        super.onPostExecute(uri);
  	        try {
  				LordImage.setVisibility(View.GONE);
  				if (null == data) {
  					Log.w("onPostExecute", "download null data for display image");
  				} else {
                /*
                 * 注意这里不能直接用BitmapFactory使用decode byte数组。
                 * 因为bitmap通常所占的内存远远大于原图所占的内存。
                 * 比如一个200KB的原图，解码成Bitmap时可能会占用1.6MB
                 * */
  					showBitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(data, 0, data.length, FinalBitmap.getDisplayConfig().getMaxBitmapWidth(), FinalBitmap.getDisplayConfig().getMaxBitmapHeight());
  					showImage.setImageBitmap(showBitmap);
  				}
  				// Built whether or not the download produced bytes, so a tap closes the screen
  				// even when nothing was shown.
  				mAttacher = new PhotoViewAttacher(showImage);
  				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						OriginalImage.this.finish();
					}
  				});
  	 
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  	    }
  	}
}
