/*
 * On each draw, getChildStaticTransformation turns a card's distance from the gallery's center
 * into a Y rotation. transformImageBitmap then builds the card's matrix from one shared Camera by
 * moving it along Z and turning it. mCoveflowCenter is cached in onSizeChanged and read on every
 * draw.
 */
package com.caldara.gallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D 画廊：离中心越远的卡片绕 Y 轴转得越多(最多 maxRotationAngle 度)，并按 maxZoom 缩远；
 * 正中的卡片正对用户。
 */
@SuppressWarnings("deprecation")
public class Gallery3D extends Gallery {
	private Camera mCamera = new Camera();
	private int mMaxRotationAngle = 60;
	private int mMaxZoom = -120;
	private int mCoveflowCenter;

	public Gallery3D(Context context) {
		super(context);
		// Without this call the Gallery never asks getChildStaticTransformation, so no card would
		// turn.
		setStaticTransformationsEnabled(true);
	}

	public Gallery3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public Gallery3D(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	public int getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	private int getCenterOfCoverflow() {
		// The middle of the area inside the padding, in the gallery's own coordinates.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// A centered card stays flat. A width of 0, meaning the card is not laid out yet, is
		// caught here before it would be used as a divisor.
		if (childCenter == mCoveflowCenter || childWidth == 0) {
			transformImageBitmap(child, t, 0);
		} else {
			// Example: a gallery center of 540, a card center of 340 and a width of 400 give
			// (200/400)*60 = 30 degrees. Cards right of center get negative angles.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			// Only a card more than one full width from the center goes past the limit, and it is
			// held at plus or minus mMaxRotationAngle.
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		// save and restore bracket the work so the shared Camera starts unchanged for the next
		// child.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);
		// 离中心越远越往后退
		mCamera.translate(0.0f, 0.0f, 100.0f);
		// With the defaults, 0 degrees gives 100-120 = -20 along Z and 30 degrees gives 100-75 =
		// 25. A card at the full 60 degrees skips this step and stays at 100.
		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Moving the card's center to the origin first and back afterwards makes the card turn
		// about its middle instead of its left edge.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}
}
