/*
 * Loads sound resources into one SoundPool of 16 music streams and plays them by resource id. It
 * keeps a map from each resource id to the pool's sample id.
 */
package com.caldara.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 描述：声音工具(SoundPool)
 */
public class SoundUtil implements SoundPool.OnLoadCompleteListener {
	private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	private SoundPool soundPool;
	private Context context; // 接口的调用者
	public static final int SOUNDPOOL_LOAD_COMPLETE = 4096;
	public static final int SOUNDPOOL_PLAY_SOUND = 4097;
	public static final int SOUNDPOOL_MAX_STREAMS = 16;

	public SoundUtil(Context context) {
		this.context = context;
		soundPool = new SoundPool(SOUNDPOOL_MAX_STREAMS,
				AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Log.i("onLoadComplete", "sampleId:" + sampleId + " load complete");
	}

	public void play(int resId) {
		try {
			Log.i("play",
					"sampleId:" + String.valueOf(soundMap.get(resId)));
			// A resource that was never loaded maps to null, whose unboxing throws and is printed.
			// Playback uses full volume, priority 1, no loop and normal rate.
			soundPool.play(soundMap.get(resId), 1.0f, 1.0f, 1, 0, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SoundPool loads in the background, so a play right after load may be silent. onLoadComplete
	 * only logs.
	 */
	public void load(int resId) {
		try {
			soundMap.put(resId, soundPool.load(context, resId, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void release() {
		try {
			Iterator<Integer> iter=soundMap.keySet().iterator();
			while(iter.hasNext()) {
				try {
					soundPool.stop(soundMap.get(iter.next()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			soundPool.release();
			// After release the pool is null, so later load or play calls throw and are only
			// printed.
			soundPool = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
