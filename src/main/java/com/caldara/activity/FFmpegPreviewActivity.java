/*
 * Plays the video named by the "path" intent extra on a TextureView and lets the user pick a cover
 * frame for it. A background task samples up to six evenly spaced frames into a map keyed by time,
 * then shows them as tappable thumbnails that seek the player. A handler message that re-posts
 * itself every 50 ms copies the current TextureView frame into the seek bar thumb while the video
 * plays. Pressing next saves the current frame, or the first sampled frame, as a JPEG and passes
 * both paths to PushVision.
 */
package com.caldara.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.FileUtils;
import com.caldara.util.PreferencesUtils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * 预览
 */
public class FFmpegPreviewActivity extends BaseActivity {
    
    /**
     * Scaled thumb image now on the seek bar; it is recycled before each replacement so only one
     * copy is kept alive.
     */
    private Bitmap bitmapTemp;

	private static final int PROGRESS_CHANGE = 0x10;
	private static final int PERVIEW_CHANGE = 0x11;
	private static final int MAX_PREVIEW_FRAMES = 6;
	/**
	 * Width of one cell in the thumbnail strip, the screen width split six ways; e.g. a 1080-pixel
	 * width gives 180. It is computed when the instance is created, so DrawInfo.sys_width must
	 * already be set by then.
	 */
	private int PER_PREVIEW_WIDTH = DrawInfo.sys_width / MAX_PREVIEW_FRAMES;
	private MediaMetadataRetriever retriever;
	private TextureView textureView;
	private RelativeLayout rl_frames;
	private ImageView btnCancel;
	private ImageView btnNext;
	private SeekBar seekBar;
	/**
	 * Keys are frame times in milliseconds; the TreeMap keeps them sorted, so thumbnails are added
	 * left to right in time order.
	 */
	private Map<Integer, Bitmap> previewList = new TreeMap<Integer, Bitmap>();
	private LinearLayout llKeyFrame;

	private MediaPlayer mediaPlayer;
	private Handler handler;
	private String videoPath;
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ffmpeg_preview);
		addActToGroup("logined", this);
		addActToGroup("Record", this);
		try {
			// A missing or unreadable extra leaves videoPath null.
			videoPath = getIntent().getStringExtra("path");
		} catch (Exception e) {
			videoPath = null;
		}
		// Order matters: views and the player must exist before the handler and listeners touch
		// them, and the frame task starts last because its result fills llKeyFrame and posts to
		// the handler.
		initView();
		initHandler();
		initListener();
		new AsyncInitFrames().execute();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// PROGRESS_CHANGE re-posts itself every 50 ms, forming a poll loop that lasts until
		// onPause or onDestroy removes it; PERVIEW_CHANGE is a one-shot thumb refresh after a seek
		// or after the thumbnails load.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case PERVIEW_CHANGE:
					try {
						setSeekBarThumb();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case PROGRESS_CHANGE:
					try {
						// The thumb is refreshed only while playing, but polling continues while
						// paused, so playback started by a tap is picked up on the next tick.
						if (mediaPlayer.isPlaying()) {
							setSeekBarThumb();
						}
						// If setSeekBarThumb throws, this line is skipped and the loop stops until
						// onResume sends a new message.
						handler.sendEmptyMessageDelayed(PROGRESS_CHANGE, 50);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Builds the thumb from whatever frame the TextureView shows now, then sets progress to the
	 * player position in milliseconds, the same unit as the max set in prepare.
	 */
	private void setSeekBarThumb(){
		Matrix matrix = new Matrix();
		Bitmap bitmap = textureView.getBitmap();
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// Scales the frame to twice the cell width; e.g. a 720-pixel-wide frame with 180-pixel
			// cells gets scale 0.5, giving 360 pixels, before the 90-degree rotation.
			float scale = PER_PREVIEW_WIDTH * 2f / bitmap.getWidth();
			matrix.postScale(scale, scale);
			matrix.postRotate(90);
			if (bitmapTemp != null) {
				bitmapTemp.recycle();
				bitmapTemp = null;
			}
			bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			Drawable drawable = new BitmapDrawable(bitmapTemp);
			// The drawable is given a one-cell square as its bounds whatever the bitmap size.
			drawable.setBounds(0, 0, PER_PREVIEW_WIDTH, PER_PREVIEW_WIDTH);
			seekBar.setThumb(drawable);
			seekBar.setProgress(mediaPlayer.getCurrentPosition());
		}
	
	}
	private void initView() {
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		btnNext = (ImageView) findViewById(R.id.btn_next);
		tips = (TextView) findViewById(R.id.tips);
		// The tip is visible when PreferencesUtils.isFirstSet returns true for a key built from
		// this class name and the user id, so the check is per user.
		if (PreferencesUtils.isFirstSet(
				FFmpegPreviewActivity.this, "FFmpegPreviewActivity_"
				+ getMyUid())) {
			tips.setVisibility(View.VISIBLE);
		} else {
			tips.setVisibility(View.GONE);
		}
		// init video preview
		RelativeLayout preview_video_parent = (RelativeLayout) findViewById(R.id.preview_video_parent);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) preview_video_parent
				.getLayoutParams();
		// The video area becomes a square as wide as the screen.
		rllp.width = DrawInfo.sys_width;
		rllp.height = DrawInfo.sys_width;
		preview_video_parent.setLayoutParams(rllp);
		// init preview frames
		rl_frames = (RelativeLayout) findViewById(R.id.rl_frames);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_frames
				.getLayoutParams();
		lp.width = DrawInfo.sys_width;
		// The frame strip spans the screen and is one cell tall.
		lp.height = PER_PREVIEW_WIDTH;
		rl_frames.setLayoutParams(lp);
		// init preview frames bar
		llKeyFrame = (LinearLayout) findViewById(R.id.ll_key_frame);
		textureView = (TextureView) findViewById(R.id.preview_video);
		mediaPlayer = new MediaPlayer();
		retriever = new MediaMetadataRetriever();
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// The offset lets the wide thumb extend one cell beyond the track ends.
		seekBar.setThumbOffset(PER_PREVIEW_WIDTH);
	}

	/**
	 * Runs on the background thread. The duration is in ms and the interval is a sixth of it; e.g.
	 * 12,000 ms gives keys 0, 2000 … 10000. getFrameAtTime takes microseconds, so each key is
	 * multiplied by 1000L as a long. Frames that fail to decode are skipped, so the map may hold
	 * fewer than six, and a null duration leaves it empty.
	 */
	private void initFrames() {
		retriever.setDataSource(videoPath);
		String temp = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (temp != null) {
			// A non-numeric duration throws here; AsyncInitFrames catches it.
			int totaltime = Integer.parseInt(temp);
			Log.i("initFrames", "totaltime:" + totaltime);
			int keyframe = totaltime / MAX_PREVIEW_FRAMES;// 预览帧的间隔
			previewList.clear();
			for (int i = 0; i < MAX_PREVIEW_FRAMES; i++) {
				int frametime = keyframe * i;
				long keytime = frametime * 1000L;
				Log.i("initFrames", "keytime:" + keytime);
				Bitmap bitmap = retriever.getFrameAtTime(keytime);
				if (bitmap != null) {
					previewList.put(frametime, bitmap);
				}
			}
		}
	}

	private void initListener() {
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
					int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface,
					int width, int height) {
				// Runs each time a surface becomes available; prepare resets the player first, so
				// it can be set up again on a new surface.
				prepare(new Surface(surface));
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				try {
					// Seeks to the dragged position, then replaces any pending refresh with one
					// delayed by 100 ms, so only one thumb update follows each drag.
					mediaPlayer.seekTo(seekBar.getProgress());
					handler.removeMessages(PERVIEW_CHANGE);
					handler.sendEmptyMessageDelayed(PERVIEW_CHANGE, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
				// The first drag hides the tip for the rest of this screen.
				if (tips.getVisibility() != View.GONE) {
 					tips.setVisibility(View.GONE);
				}
				Log.i("onStartTrackingTouch", "onStartTrackingTouch");
			}

			@Override
			public void onProgressChanged(SeekBar sb, int arg1, boolean arg2) {
				Log.i("onProgressChanged", "onProgressChanged");
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnNext.setEnabled(false);
				new AsyncSavePreview().execute();
				btnNext.setEnabled(true);
			}
		});
	}

	/**
	 * doInBackground fills previewList; onPostExecute, on the UI thread, turns each entry into a
	 * square, rotated, clickable ImageView that seeks to its key in ms, then schedules one thumb
	 * refresh. If initFrames throws, the strip shows whatever was collected before the failure.
	 */
	public class AsyncInitFrames extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				initFrames();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			llKeyFrame.removeAllViews();
			for (final Integer key : previewList.keySet()) {
				ImageView frame = new ImageView(FFmpegPreviewActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						PER_PREVIEW_WIDTH, PER_PREVIEW_WIDTH);
				frame.setLayoutParams(lp);
				// The same 90-degree rotation is applied to the seek bar thumb.
				frame.setRotation(90);
				frame.setImageBitmap(previewList.get(key));
				frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mediaPlayer.seekTo(key);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				llKeyFrame.addView(frame);
			}
			handler.sendEmptyMessageDelayed(PERVIEW_CHANGE, 100);
			super.onPostExecute(result);
		}
	}

	/**
	 * onPreExecute grabs the current frame, pauses playback and shows a non-cancelable dialog.
	 * doInBackground writes a JPEG at quality 90 to a temp file and returns its path, or null on
	 * any failure. onPostExecute dismisses the dialog and either shows an error tip or opens
	 * PushVision with both paths.
	 */
	public class AsyncSavePreview extends AsyncTask<String, Integer, String> {
		private Bitmap bitmap;
		private Dialog creatingProgress;
		private TextView progress;
		private ProgressBar bar;
		@Override
		protected void onPreExecute() {
			try {
				// TextureView.getBitmap must be called on the UI thread, so the frame is taken
				// here, not in doInBackground.
				bitmap = textureView.getBitmap();
				//加载前暂停预览
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			creatingProgress = new Dialog(FFmpegPreviewActivity.this,
					R.style.Dialog_loading_noDim);
			Window dialogWindow = creatingProgress.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 240 × 80 dp converted to pixels; at density 3.0 this is 720 × 240.
			lp.width = (int) (240 * getResources().getDisplayMetrics().density);
			lp.height = (int) (80 * getResources().getDisplayMetrics().density);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			creatingProgress.setCancelable(false);
			creatingProgress.setCanceledOnTouchOutside(false);
			creatingProgress.setContentView(R.layout.activity_recorder_progress);
			progress = (TextView) creatingProgress
					.findViewById(R.id.recorder_progress_progresstext);
			bar = (ProgressBar) creatingProgress
					.findViewById(R.id.recorder_progress_progressbar);
			creatingProgress.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				if (bitmap == null) {
					// Key 0 exists only if the frame at time 0 was decoded.
					bitmap = previewList.get(0);
				}
				if (bitmap == null) {
					return null;
				}
				File previewFile = FileUtils.createTempFile("IS", ".jpg");
				if (previewFile == null) {
					return null;
				}
				if (FileUtils.saveBitmapJpeg(bitmap, previewFile, 90)) {
					return previewFile.getAbsolutePath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			progress.setText(values[0] + "%");
			bar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			creatingProgress.dismiss();
			// Both null and an empty path count as failure.
			if (TextUtils.isEmpty(result)) {
				Common.tip(FFmpegPreviewActivity.this,
						"视频缩略图生成失败，请重新选择");
			} else {
				Intent intent = new Intent(FFmpegPreviewActivity.this, PushVision.class);
				intent.setAction(PushVision.PUSH_VIDEO);
				intent.putExtra(PushVision.PICTURE_PATH, result);
				intent.putExtra(PushVision.VIDEO_PATH, videoPath);
				startActivity(intent);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Prepares synchronously and sets the seek bar max to the duration in ms, so progress maps one
	 * to one onto player positions. It then starts the poll loop and makes a tap on the video
	 * toggle play and pause. Any failure is caught here, leaving the max and the tap handler
	 * unset.
	 */
	private void prepare(Surface surface) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setSurface(surface);
			mediaPlayer.setLooping(false);
			mediaPlayer.prepare();
			seekBar.setMax(mediaPlayer.getDuration());
			handler.sendEmptyMessage(PROGRESS_CHANGE);
			textureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					} else {
						mediaPlayer.start();
					}
				}
			});
			mediaPlayer.seekTo(0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
		}
		// Stops the poll loop while the screen is hidden; onResume starts it again.
		handler.removeMessages(PROGRESS_CHANGE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		handler.sendEmptyMessage(PROGRESS_CHANGE);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// The loop is removed before release so no queued tick reaches a released player.
			handler.removeMessages(PROGRESS_CHANGE);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		myfinish();
	}

}
