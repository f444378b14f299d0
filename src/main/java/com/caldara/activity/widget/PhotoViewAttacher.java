/*
 * Drives an ImageView through its image matrix. baseMatrix fits the drawable centred in the view,
 * suppMatrix holds the user's zoom and drag on top, and apply() joins them into drawMatrix, keeps
 * the picture against the view edges and sets it on the view. Pinch and double tap go through
 * zoomBy, which bounds the zoom, while drags translate suppMatrix directly. A new size or drawable
 * makes update() rebuild the fit and reset the zoom. Every entry point checks imageView for null,
 * so nothing touches the view after cleanup().
 */
package com.caldara.activity.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the picture is fitted into the view, pinch or double tap zooms (1 to 3
 * times), a drag moves a zoomed picture, and a single tap is handed to the OnViewTapListener.
 * cleanup() detaches it from the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnViewTapListener {
		/**
		 * A single tap at (x, y) in the view's coordinates
		 */
		void onViewTap(View view, float x, float y);
	}

	/**
	 * These scales are relative to the fitted size, because getScale reads only suppMatrix and not
	 * baseMatrix.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;

	private ImageView imageView;
	private ViewTreeObserver observer;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener viewTapListener;

	/** 图片放进视图(居中适配)的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Recomputed on every apply as baseMatrix followed by suppMatrix; displayRect is scratch space
	 * for where the picture lands in view pixels.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	/**
	 * The size and drawable seen by the last update; onTouch and onGlobalLayout compare against
	 * them to decide whether the fit must be rebuilt.
	 */
	private int lastWidth, lastHeight;
	private Drawable lastDrawable;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		observer = imageView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(this);
		// The image matrix set in apply is only used by the view when its scale type is MATRIX.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scrolls that arrive during a pinch are ignored, so a two-finger gesture only
				// zooms and does not also drag.
				if (!scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null && PhotoViewAttacher.this.imageView != null)
					viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 未放大时放大到中间倍数，否则还原
				float scale = getScale();
				// Example: at scale 1.0 the target is 1.75; at 1.75 or above, such as 2.4 after a
				// pinch, it goes back to 1.0. The 0.01 margin makes a scale just below 1.75
				// through float error count as already at mid.
				float target = scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}
		});
		// If the view has no size yet, the fit stays the identity; onGlobalLayout redoes it once a
		// real size is reported.
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * 当前放大倍数(相对适配后的大小)
	 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// MSCALE_X gives the zoom because suppMatrix only ever gets uniform scales and
		// translations, never a rotation.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 与视图解除关联；之后不再响应触摸
	 */
	public void cleanup() {
		if (imageView != null) {
			imageView.setOnTouchListener(null);
			// A ViewTreeObserver that is no longer alive throws on removal, so it is only used
			// while alive.
			if (observer != null && observer.isAlive())
				observer.removeGlobalOnLayoutListener(this);
		}
		observer = null;
		viewTapListener = null;
		imageView = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView == null || imageView.getDrawable() == null)
			return false;
		// A drawable swapped in since the last fit resets the zoom before this gesture is handled.
		if (lastDrawable != imageView.getDrawable())
			update();
		// Both detectors see every event, and the event is always consumed once a drawable is
		// present.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onGlobalLayout() {
		if (imageView == null)
			return;
		if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight
				|| imageView.getDrawable() != lastDrawable)
			update();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Example: at scale 2.5 a pinch factor of 1.5 gives 3.75, which is clamped to 3.0, so
		// suppMatrix is scaled by 1.2 about the focus point.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	/**
	 * 按视图和图片的大小重算适配矩阵，缩放还原
	 */
	private void update() {
		if (imageView == null)
			return;
		lastWidth = imageView.getWidth();
		lastHeight = imageView.getHeight();
		lastDrawable = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable d = lastDrawable;
		// Without a view size or a positive intrinsic size, baseMatrix stays the identity and the
		// drawable is shown at its own size.
		if (d != null && lastWidth > 0 && lastHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, lastWidth, lastHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/**
	 * 图片小于视图的方向居中，大于视图的方向不留空边，然后显示
	 */
	private void apply() {
		if (imageView == null)
			return;
		Drawable d = imageView.getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		if (d != null) {
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(displayRect);
			float dx = 0, dy = 0;
			int w = imageView.getWidth(), h = imageView.getHeight();
			// A picture narrower than the view is centred; a wider one is shifted only to close a
			// gap at the left or right edge. Example: 500 wide in a 400 view with left at 30 gives
			// dx = -30. The vertical check below follows the same rule.
			if (displayRect.width() <= w)
				dx = (w - displayRect.width()) / 2 - displayRect.left;
			else if (displayRect.left > 0)
				dx = -displayRect.left;
			else if (displayRect.right < w)
				dx = w - displayRect.right;
			if (displayRect.height() <= h)
				dy = (h - displayRect.height()) / 2 - displayRect.top;
			else if (displayRect.top > 0)
				dy = -displayRect.top;
			else if (displayRect.bottom < h)
				dy = h - displayRect.bottom;
			// The shift is stored in suppMatrix as well, so the next drag or zoom starts from the
			// corrected position.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}
}
