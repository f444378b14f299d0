/*
 * display first looks up the view's cache key in the in-memory LRU cache and shows a hit at once.
 * On a miss it shows the loading bitmap and queues a LoadTask on a shared pool of three threads.
 * The task waits while work is paused, loads the bitmap from a local file, the disk cache or the
 * network, stores it in memory, and posts it to the main thread. There it is shown only if the
 * view still wants that key, which viewKeys records; defaultDisplayConfig is static and shared by
 * every instance.
 */
package com.caldara.imgCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.caldara.MyApplication;
import com.caldara.imgCache.core.BitmapDecoder;
import com.caldara.imgCache.core.BitmapDisplayConfig;
import com.caldara.imgCache.core.IMemoryCache;
import com.caldara.imgCache.display.Displayer;
import com.caldara.imgCache.download.Downloader;
import com.caldara.util.FileUtils;
import com.caldara.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * 网络图片缓存库: shows an image from its address in a view. The image comes from memory, else from
 * the disk cache (getDiskCachePath, one file per address), else it is downloaded there first; the
 * loading bitmap shows meanwhile and the failure bitmap if it cannot be had. An ImageView gets the
 * image as its picture, any other view as its background. An address that is not a URL is a path
 * under the server's image folder (getOriginalImage).
 */
public class FinalBitmap {
	private static final String TAG = "FinalBitmap";
	/**
	 * Three threads serve all instances, because the pool is static and is made only by the first
	 * instance.
	 */
	private static final int THREAD_POOL_SIZE = 3;
	/**
	 * Milliseconds for HttpURLConnection: 10 s to connect and 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	// The default of every display: maximum size, loading and failure bitmaps.
	private static BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private static ExecutorService executor;

	private Context context;
	private IMemoryCache memoryCache;
	private Downloader downloader;
	private Displayer displayer;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	// The cache key each view was last asked to show. A finished load shows only if it still matches,
	// so a recycled list row never gets the image of the row it showed before.
	private Map<View, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<View, String>());
	/**
	 * Read and written only under pauseWorkLock; pool threads wait on that lock while it is true.
	 */
	private boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();

	private FinalBitmap(Context context) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Each construction replaces the static default with one sized to the screen. Loading or
		// failure bitmaps configured earlier through configLoadingImage or configLoadfailImage do
		// not carry over.
		defaultDisplayConfig = new BitmapDisplayConfig();
		defaultDisplayConfig.setMaxBitmapWidth(dm.widthPixels);
		defaultDisplayConfig.setMaxBitmapHeight(dm.heightPixels);
		// One eighth of the heap limit, in bytes: with a 256 MB limit, up to 32 MB of bitmaps stay
		// in memory.
		memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
		downloader = new HttpDownloader();
		displayer = new SimpleDisplayer();
		// Locked on the class so that two instances made at the same time still create a single
		// pool.
		synchronized (FinalBitmap.class) {
			if (executor == null) {
				executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, TAG);
						// Daemon threads do not keep the process alive, and the lowered priority
						// keeps the main thread ahead of downloading and decoding.
						t.setDaemon(true);
						t.setPriority(Thread.NORM_PRIORITY - 1);
						return t;
					}
				});
			}
		}
	}

	public static FinalBitmap create(Context context) {
		// The application context is kept instead of an Activity, so a long-lived instance does
		// not hold on to a screen.
		return new FinalBitmap(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		// Changes the static default, so it affects every instance and every later display call
		// that has no config of its own.
		defaultDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		defaultDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		return this;
	}

	/**
	 * A copy of the default display settings, for a caller to change and pass to display.
	 */
	public static BitmapDisplayConfig getDisplayConfig() {
		// A copy, so the caller's changes leave the shared default untouched.
		return new BitmapDisplayConfig(defaultDisplayConfig);
	}

	/**
	 * The disk cache folder, ending in "/".
	 */
	public static String getDiskCachePath() {
		return MyApplication.FINAL_IMAGE_PATH;
	}

	/**
	 * The full address of an image the server names by its path under its image folder, for
	 * example "sparks/a.jpg" or "/sparks/a.jpg" gives webroot + "App/image/sparks/a.jpg". A URL is
	 * returned as it is.
	 */
	public static String getOriginalImage(String path) {
		if (TextUtils.isEmpty(path) || isUrl(path))
			return path;
		// The two prefixes are stripped in turn, so "./" and a leading "/" both reduce to the same
		// relative path.
		if (path.startsWith("./"))
			path = path.substring(2);
		if (path.startsWith("/"))
			path = path.substring(1);
		return MyApplication.webroot + "App/image/" + path;
	}

	/**
	 * The address of the server's high-quality thumbnail of an image (its address with
	 * thumb=hq). A local file stays as it is.
	 */
	public static String getHighQualityThumbImg(String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("file://"))
			return url;
		url = getOriginalImage(url);
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "thumb=hq";
	}

	private static boolean isUrl(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("file://");
	}

	public void display(View view, String uri) {
		display(view, uri, defaultDisplayConfig);
	}

	public void display(View view, String uri, Bitmap loadingBitmap) {
		BitmapDisplayConfig config = getDisplayConfig();
		config.setLoadingBitmap(loadingBitmap);
		display(view, uri, config);
	}

	/**
	 * A null loading bitmap shows nothing while loading; a null failure bitmap leaves the loading
	 * one.
	 */
	public void display(View view, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		BitmapDisplayConfig config = getDisplayConfig();
		config.setLoadingBitmap(loadingBitmap);
		config.setLoadfailBitmap(loadfailBitmap);
		display(view, uri, config);
	}

	public void display(View view, String uri, BitmapDisplayConfig config) {
		if (view == null)
			return;
		// A null config falls back to the shared default itself, not to a copy.
		if (config == null)
			config = defaultDisplayConfig;
		if (TextUtils.isEmpty(uri)) {
			// Removing the key makes any task still running for this view drop its result, because
			// the result no longer matches.
			viewKeys.remove(view);
			displayer.loadFailDisplay(view, config);
			return;
		}
		String url = getOriginalImage(uri);
		// Original-size and screen-sized decodes of one address get different memory keys, so
		// neither is shown in place of the other. The disk file is still one per address.
		String key = config.isDisplayOriginalImage() ? url + "#original" : url;
		// Recorded before anything else, so a task started earlier for this view sees the new key
		// and does not show its image.
		viewKeys.put(view, key);

		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			displayer.loadCompletedisplay(view, bitmap, config);
			return;
		}
		// Shown before queuing so the view never keeps an old row's image while it waits.
		showLoading(view, config);
		executor.execute(new LoadTask(view, url, key, config));
	}

	/**
	 * While paused (a list is being flung) no image is downloaded or decoded; they go on when
	 * resumed.
	 */
	public void pauseWork(boolean pause) {
		synchronized (pauseWorkLock) {
			pauseWork = pause;
			// Wakes every waiting task. Setting pause to true does not stop tasks that are already
			// past the wait.
			if (!pause)
				pauseWorkLock.notifyAll();
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	private void showLoading(View view, BitmapDisplayConfig config) {
		Bitmap loading = config.getLoadingBitmap();
		// An ImageView always gets the loading bitmap, even a null one, which clears its old
		// picture; other views keep their background when there is no loading bitmap.
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(loading);
		} else if (loading != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), loading));
		}
	}

	/**
	 * The image at url: a local file, or the disk cache copy, downloaded into the cache first when
	 * missing. Null when it cannot be had or decoded.
	 */
	private Bitmap loadBitmap(String url, BitmapDisplayConfig config) {
		if (url.startsWith("file://"))
			return decodeFile(url.substring("file://".length()), config);

		String cachePath = getDiskCachePath();
		// The file name is the MD5 of the full address plus an extension taken from it, so each
		// distinct address, query included, has its own file.
		File cacheFile = cachePath == null ? null
				: new File(cachePath + MD5Util.encode(url) + FileUtils.getImageFileExtension(url));
		if (cacheFile != null && cacheFile.exists())
			return decodeFile(cacheFile.getAbsolutePath(), config);

		byte[] data = downloader.download(url);
		if (data == null)
			return null;
		// Decoding from the written file uses the same decode path as a cache hit. If writing
		// fails, the downloaded bytes are decoded from memory instead.
		if (cacheFile != null && writeFile(cacheFile, data))
			return decodeFile(cacheFile.getAbsolutePath(), config);
		if (config.isDisplayOriginalImage())
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		return BitmapDecoder.decodeSampledBitmapFromByteArray(data, 0, data.length, config.getMaxBitmapWidth(),
				config.getMaxBitmapHeight());
	}

	private Bitmap decodeFile(String path, BitmapDisplayConfig config) {
		// Original mode decodes at full size. Otherwise the config's max width and height, by
		// default the screen's size, go to BitmapDecoder.
		if (config.isDisplayOriginalImage())
			return BitmapFactory.decodeFile(path);
		return BitmapDecoder.decodeSampledBitmapFromFile(path, config.getMaxBitmapWidth(), config.getMaxBitmapHeight());
	}

	/**
	 * Writes through a temporary file, so a half-written image never counts as cached.
	 */
	private static boolean writeFile(File file, byte[] data) {
		File parent = file.getParentFile();
		// Creates the folder if it is missing, so the first write into an empty cache succeeds.
		if (parent != null && !parent.exists())
			parent.mkdirs();
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			// Set to null after a clean close so finally does not close the stream twice.
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			Log.w(TAG, "cannot cache " + file + ": " + e);
			// The partial temporary file is removed so it is never renamed into place later.
			tmp.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private class LoadTask implements Runnable {
		/**
		 * Weak so that a queued task does not keep a destroyed view, or its activity, in memory.
		 */
		private final WeakReference<View> viewRef;
		private final String url;
		private final String key;
		private final BitmapDisplayConfig config;

		LoadTask(View view, String url, String key, BitmapDisplayConfig config) {
			this.viewRef = new WeakReference<View>(view);
			this.url = url;
			this.key = key;
			this.config = config;
		}

		private boolean isWanted() {
			View view = viewRef.get();
			// False once the view has been collected or has been asked for another image, as
			// happens to a recycled list row.
			return view != null && key.equals(viewKeys.get(view));
		}

		@Override
		public void run() {
			// An interrupt while paused ends the task with nothing shown, and the view keeps its
			// loading bitmap.
			synchronized (pauseWorkLock) {
				while (pauseWork) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// Checked again because another task for the same key may have finished while this one
			// waited in the queue.
			Bitmap cached = memoryCache.get(key);
			// A task that is no longer wanted skips the download and decode and ends with null.
			final Bitmap bitmap = cached != null ? cached : isWanted() ? loadBitmap(url, config) : null;
			if (bitmap != null)
				memoryCache.put(key, bitmap);
			// Views may only be touched on the main thread, and the view may have been given
			// another key in the meantime, so isWanted is checked again there.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isWanted())
						return;
					View view = viewRef.get();
					if (bitmap != null)
						displayer.loadCompletedisplay(view, bitmap, config);
					else
						displayer.loadFailDisplay(view, config);
				}
			});
		}
	}

	/**
	 * Keeps the most recently used bitmaps up to a byte budget.
	 */
	private static class LruMemoryCache implements IMemoryCache {
		private final LruCache<String, Bitmap> cache;

		LruMemoryCache(int maxBytes) {
			cache = new LruCache<String, Bitmap>(maxBytes) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts bytes, not entries: a 1080x1920 ARGB_8888 bitmap has 4320 bytes per
					// row, so it weighs 8,294,400 bytes.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap get(String url) {
			return cache.get(url);
		}

		@Override
		public void put(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}

		@Override
		public void remove(String url) {
			cache.remove(url);
		}

		@Override
		public void evictAll() {
			cache.evictAll();
		}
	}

	/**
	 * GET over HttpURLConnection; a gzip body is unpacked. Null on any failure or a status other
	 * than 200.
	 */
	private static class HttpDownloader implements Downloader {
		@Override
		public byte[] download(String urlString) {
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(urlString).openConnection();
				con.setConnectTimeout(CONNECT_TIMEOUT);
				con.setReadTimeout(READ_TIMEOUT);
				// Offers gzip; the body is unpacked below only when the server reports that it
				// used gzip.
				con.setRequestProperty("Accept-Encoding", "gzip, identity");
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, urlString + " answered " + con.getResponseCode());
					return null;
				}
				InputStream in = con.getInputStream();
				if ("gzip".equals(con.getContentEncoding()))
					in = new GZIPInputStream(in);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				// Reads until the end of the stream, when read returns -1.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				in.close();
				return out.toByteArray();
			} catch (IOException e) {
				Log.w(TAG, "download " + urlString + " failed: " + e);
				return null;
			} finally {
				// Runs on every path, including the early return for a status other than 200.
				if (con != null)
					con.disconnect();
			}
		}
	}

	/**
	 * An ImageView gets the bitmap as its picture, another view as its background. On failure the
	 * failure bitmap shows, if there is one.
	 */
	private static class SimpleDisplayer implements Displayer {
		@Override
		public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
			if (imageView instanceof ImageView)
				((ImageView) imageView).setImageBitmap(bitmap);
			else
				imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
		}

		@Override
		public void loadFailDisplay(View imageView, BitmapDisplayConfig config) {
			if (config.getLoadfailBitmap() != null)
				loadCompletedisplay(imageView, config.getLoadfailBitmap(), config);
		}
	}
}
