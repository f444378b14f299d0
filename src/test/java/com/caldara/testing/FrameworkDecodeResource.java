/*
 * Shadows BitmapFactory.decodeResource so that it still uses Robolectric's decoding, but any
 * exception from that decoding becomes a null bitmap. All other BitmapFactory methods keep
 * ShadowBitmapFactory's behaviour.
 */
package com.caldara.testing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Host-side: BitmapFactory.decodeResource as the framework has it, which gives null for a resource
 * that is no image file (a colour, say); Robolectric's shadow throws there instead.
 */
@Implements(BitmapFactory.class)
public class FrameworkDecodeResource extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
		try {
			return ShadowBitmapFactory.decodeResource(res, id, options);
		} catch (Exception e) {
			// Every exception is turned into null here, not only the one for a resource that is
			// not an image.
			return null;
		}
	}
}
