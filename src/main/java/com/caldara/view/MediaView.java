/*
 * Shows a still picture that fades into video playback when tapped. The video is either a local
 * file or one downloaded from a URL into a cache folder. Callers set content through setResource
 * (local path plus bitmap) or setResourceInternet (URL plus picture path). Both reach prepare(),
 * which loads videoPath into one shared MediaPlayer, and both install a SurfaceTexture listener
 * that gives the TextureView's surface to that player. Clicks run a one-time fade and then toggle
 * play and pause, and onCompletion rewinds; downloads run in an AsyncTask, and destroy() cancels
 * the download and releases the player and surface.
 */
package com.caldara.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.imgCache.core.BitmapDisplayConfig;
import com.caldara.util.FileUtils;
import com.caldara.util.MD5Util;
import com.caldara.util.Sys;
import com.caldara.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaView extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	
	private static final int VIDEO_VIEW_ID = 257;
	private Context context;
	private TextureView videoView;
	private ImageView pictureView;
	private ImageView videoState;
	private MediaPlayer mediaPlayer;
	private Bitmap pictureBitmap;
	private AnimationSet alphaAnimation;
	private String videoPath;
	private String videoUrl;
	private String picturePath;
	/**
	 * True until the first click, which runs the picture fade; later clicks only toggle play and
	 * pause. Nothing sets it back to true.
	 */
	private boolean firstClick = true;
	private ImageView progressBar;
	private RelativeLayout rlProgress;
	private TextView textProgress;
	private Animation operatingAnim;
	private AsyncDownloadData asyncDownloadData;

	/**
	 * Set true when a download task enters its locked section, and false in onPostExecute or
	 * destroy; setResourceInternet reads it to decide whether to start a new task.
	 */
	private boolean isDownloading = false;
	
	/**
	 * Zero-length array used only as a monitor, so one download task of this view runs its body at
	 * a time; a newly started task waits in doInBackground until a cancelled one leaves the lock.
	 */
	private int[] lock = new int[0];
	/**
	 * Wraps the TextureView's SurfaceTexture; created in the texture listener and released in
	 * destroy.
	 */
	private Surface gSurface;
	
	private Bitmap loadingfailed;
	private Bitmap loading;
	
	public MediaView(Context context) {
		super(context);
		init(context);
	}
	
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		videoView = new TextureView(context);
		pictureView = new ImageView(context);
		videoState = new ImageView(context);
		textProgress = new TextView(context);
		
		// lp makes the video and picture layers fill the view, and lp2 centres the play icon over
		// them.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Only the video layer is turned 90 degrees; the picture layer keeps its orientation.
		videoView.setRotation(90);
		videoView.setId(VIDEO_VIEW_ID);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		videoState.setImageResource(R.drawable.video_play);
		
		progressBar = new  ImageView(context);
		progressBar.setImageResource(R.drawable.loading);
		textProgress.setTextSize(14);
		textProgress.setText("0");
		textProgress.setGravity(Gravity.CENTER);
		textProgress.setTextColor(0xFFFFFFFF);
		
		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		// The progress box is a fixed 100x100 pixels, centred, and lp3 stacks the spinning image
		// and the percentage text on top of each other inside it.
		LayoutParams lp4 = new LayoutParams(100, 100);
		lp4.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rlProgress = new RelativeLayout(context);
		rlProgress.addView(progressBar,lp3);
		rlProgress.addView(textProgress, lp3);
		
		addView(videoView,lp);
		addView(pictureView,lp);
		addView(videoState,lp2);
		addView(rlProgress, lp4);
		
		// Starts with only the picture visible and clicks disabled; setResource or a finished
		// download enables the view.
		videoView.setVisibility(View.GONE);
		videoState.setVisibility(View.GONE);
		rlProgress.setVisibility(View.GONE);
		setEnabled(false);
	}
	
	/**
	 * With a non-empty path, the player is created if needed, prepared on this thread and the view
	 * becomes clickable; with an empty path only the picture is set and the click state is left as
	 * it was.
	 */
	public void setResource(String videoPath,Bitmap pictureBitmap) {
		this.videoPath=videoPath;
		this.pictureBitmap = pictureBitmap;
		Log.i("setResource","videoPath:" + videoPath);
		
		if(!TextUtils.isEmpty(this.videoPath)) {
			if(mediaPlayer == null) {
				mediaPlayer=new MediaPlayer();
			}
			
			videoState.setVisibility(View.VISIBLE);
			// The TextureView is GONE until the first click, so its surface normally becomes
			// available only then; this listener attaches it to the player at that point.
			videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
						int width, int height) {}
				
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					Log.i("------onSurfaceTextureDestroyed----", "----------------onSurfaceTextureDestroyed-----------");
					// Returning true lets the TextureView release the SurfaceTexture itself.
					return true;
				}
				
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface,
						int width, int height) {
					gSurface = new Surface(surface);
					if(mediaPlayer == null) {
						Log.w("onSurfaceTextureAvailable", "mediaPlayer == null");
						return;
					}
					mediaPlayer.setSurface(gSurface);
				}
			});
			
			// The player is prepared before it has a surface; the listener supplies one later.
			prepare();
			setOnClickListener(this);
			setEnabled(true);
		} 
		
		pictureView.setImageBitmap(this.pictureBitmap);
	}
	
	/**
	 * Shows the picture through FinalBitmap, then, for a non-empty videoUrl, starts the spinner
	 * and a download whose onPostExecute enables playback.
	 */
	public void setResourceInternet(String videoUrl,String picturePath) {
		this.picturePath=picturePath;
		
		BitmapDisplayConfig config = FinalBitmap.getDisplayConfig();
		config.setDisplayOriginalImage(true);
		if(loading  == null) {
			loading=BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_media_loading);
		}
		// One bitmap serves as both the loading and the failure placeholder.
		loadingfailed = loading;
		config.setLoadingBitmap(loading);
		config.setLoadfailBitmap(loadingfailed);
		
		MyApplication.finalbitmap.display(pictureView, picturePath, config);
		rlProgress.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(videoUrl)) {
			if(operatingAnim == null) {
				operatingAnim = AnimationUtils.loadAnimation(context, R.anim.keep_rotating);
				LinearInterpolator lin = new LinearInterpolator();  
				operatingAnim.setInterpolator(lin); 
			}
			progressBar.startAnimation(operatingAnim);
			
			// relative paths are resolved against the image server
			if(!Util.isUrl(videoUrl)) {
				// Example: "/media/a.mp4" becomes "media/a.mp4" and is appended directly to the
				// base from MyApplication.server, with no separator added.
				if(videoUrl.startsWith("/")) {
					videoUrl = videoUrl.substring(1, videoUrl.length());
				}
				videoUrl = MyApplication.server("http://203.0.113.10:90/ischool/App/image/") + videoUrl;
			}
			
			// The only case that skips is the same URL while isDownloading is true, so repeating a
			// call after a finished download starts a fresh task, which then finds the cached
			// file.
			if(this.videoUrl == null || !this.videoUrl.equals(videoUrl) || isDownloading == false) {
				this.videoUrl = videoUrl;
				Log.i("setResourceInternet","videoUrl:" + videoUrl);
				
				// Cancelling stops the old task at its next isCancelled check; until it returns it
				// still holds the lock.
				if(asyncDownloadData != null) {
					if(!asyncDownloadData.isCancelled()) {
						asyncDownloadData.cancel(true);
					}
				}
				
				asyncDownloadData = new AsyncDownloadData();
				asyncDownloadData.execute();
				// onPostExecute calls prepare on this player, so it has to exist by then.
				if(mediaPlayer == null) {
					mediaPlayer=new MediaPlayer();
				}
			}
		} 
	}
	
	/**
	 * Downloads the current videoUrl field to a cache file and returns its absolute path, or null
	 * on any failure or cancellation.
	 */
	private class AsyncDownloadData extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posted before taking the lock, so the spinner with 0 appears even while this task
			// waits for an earlier one.
			publishProgress(0);
			
			synchronized(lock) {
				try {
					isDownloading = true;
					Log.e("---------------doInBackground---------------", "-------------doInBackground-----------");
					
					File localVideoPath = null;
					File appPath = FileUtils.getAppExternalStoragePath();
					if(appPath != null) {
						File appVideoPath = new File(appPath.getAbsolutePath() + "/video");
						if(!appVideoPath.exists()) {
							appVideoPath.mkdirs();
						}
						
						// The cache name is the MD5Util encoding of the full URL plus its
						// extension, so one URL maps to one file and a hit skips the network.
						localVideoPath = new File(appVideoPath.getAbsolutePath() + "/" +
								MD5Util.encode(videoUrl) + 
								FileUtils.getFileExtension(videoUrl));
					}
					if(localVideoPath == null) {
						return null;
					}
					if(localVideoPath.exists()) {
						Log.i("doInBackground", "exists");
						return localVideoPath.getAbsolutePath();
					}

					// Data goes to a temporary file that is renamed only after the whole stream is
					// read, so an interrupted download never sits under the cache name.
					File tmpFile = FileUtils.createTempFile("IS", ".tmp");
					if(tmpFile == null) {
						return null;
					}

					URL url = new URL(videoUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					// Identity encoding keeps Content-Length equal to the bytes read, which the
					// percentage relies on; getContentLength returns -1 when the length is
					// unknown.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setConnectTimeout(5000);
					InputStream input=conn.getInputStream();
					Log.i("doInBackground","getContentLength:" + conn.getContentLength());
					
					int total=  conn.getContentLength();
					OutputStream output=new FileOutputStream(tmpFile);
					
					byte[] buffer = new byte[4096];
					int len;
					int current = 0;
					
					while ((len = input.read(buffer)) != -1) {
						// Checked once per 4096-byte chunk; a cancelled task returns null, and
						// AsyncTask does not call onPostExecute for it.
						if(isCancelled()) {
							Log.e("---------------doInBackground---------------", "-------------isCancelled-----------");
							input.close();
							output.flush();
							output.close();
							return null;
						}
						
						current += len;
						Log.i("doInBackground","download:" + current + "/" + total);
						output.write(buffer, 0, len);
						
						// Scaled to 99 so that 100 is left for onPostExecute: 2048 of 4096 bytes
						// gives 2048*99/4096 = 49, and the long multiply keeps large files from
						// overflowing int. With an unknown length nothing past 0 is posted.
						if(total > 0) {
							publishProgress((int) (current * 99L / total));
						}
					}

					input.close();
					output.flush();
					output.close();
					tmpFile.renameTo(localVideoPath);
					
					return localVideoPath.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values of 100 or more stop the rotation and hide the box; lower values show it with
			// the number.
			int percnt = values[0];
			textProgress.setText(String.valueOf(percnt));
			
			if(percnt >= 100) {
				progressBar.clearAnimation();
				rlProgress.setVisibility(View.GONE);
			} else {
				rlProgress.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			isDownloading = false;
			
			// Posts 100 even when result is null, so the spinner is hidden whether or not a path
			// came back.
			publishProgress(100);
			
			if(!TextUtils.isEmpty(result)) {
				videoPath = result;
				Log.i("------onPostExecute----", videoPath);
				// Same surface hookup as in setResource, now for the downloaded file.
				videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
							int width, int height) {}
					
					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
						Log.i("------onSurfaceTextureDestroyed----", "----------------onSurfaceTextureDestroyed-----------");
						return true;
					}
					
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surface,
							int width, int height) {
						gSurface = new Surface(surface);
						if(mediaPlayer == null) {
							Log.w("onSurfaceTextureAvailable", "mediaPlayer == null");
							return;
						}
						mediaPlayer.setSurface(gSurface);
					}
				});
				prepare();
				setOnClickListener(MediaView.this);
				videoState.setVisibility(View.VISIBLE);
				setEnabled(true);
			}
		}
	}
	
	/**
	 * reset returns a reused player to idle so a new data source can be set; prepare() blocks on
	 * the calling thread, here the UI thread. A failure is only printed and leaves the player
	 * unprepared.
	 */
	private void prepare() {
		try {
			Log.i("------prepare----", videoPath);
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setLooping(false);
			mediaPlayer.prepare();
			// Rewinds so the first start() plays from the beginning.
			mediaPlayer.seekTo(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only while playing, and shows the same paused icon as the toggle in onClick.
	 */
	public void pause() {
		try {
			if(mediaPlayer != null) {
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					videoState.setImageResource(R.drawable.play_video);
					videoState.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Afterwards mediaPlayer is null, so setResource or setResourceInternet must create a new one
	 * before playback.
	 */
	public void destroy() {
		try {
			if(asyncDownloadData != null) {
				// The fields are cleared only when the task was not already cancelled.
				if(!asyncDownloadData.isCancelled()) {
					asyncDownloadData.cancel(true);
					asyncDownloadData = null;
					isDownloading = false;
				}
			}
			
			if(mediaPlayer != null) {
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			if(gSurface != null) {
				gSurface.release();
				gSurface = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The context is cast to Activity for hideSoftInput; a click without a videoPath does nothing
	 * more.
	 */
	@Override
	public void onClick(View arg0) {
		Sys.hideSoftInput((Activity)context);
		if(TextUtils.isEmpty(videoPath)) {
			return;
		}
		try {
			// The first click fades the picture over 200 ms. At the start the play icon hides and
			// the video layer appears; at the end the picture is removed and playback starts.
			// setFillAfter keeps the picture transparent once the fade ends.
			if(firstClick) {
				firstClick=false;
				if(alphaAnimation==null) {
					alphaAnimation = new AnimationSet(true);
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(200);
					animation.setFillAfter(true);
					alphaAnimation.addAnimation(animation);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
							videoState.setVisibility(View.GONE);
							videoView.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							pictureView.setVisibility(View.GONE);
							mediaPlayer.start();
						}
					});
				}
				pictureView.startAnimation(alphaAnimation);
			} else {
				// Later clicks toggle: pausing shows the play_video icon and resuming hides it.
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					videoState.setImageResource(R.drawable.play_video);
					videoState.setVisibility(View.VISIBLE);
				} else {
					mediaPlayer.start();
					videoState.setVisibility(View.GONE);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the video_play icon and rewinds, so the next click, which now takes the toggle
	 * branch, plays from the start.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		try {
			videoState.setImageResource(R.drawable.video_play);
			videoState.setVisibility(View.VISIBLE);
			mediaPlayer.seekTo(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
