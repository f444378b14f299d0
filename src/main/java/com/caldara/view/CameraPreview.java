/*
 * Adds nothing to SurfaceView; its two constructors allow creation from code or inflation from
 * layout XML, which needs the form that takes an AttributeSet.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface that shows the camera's picture; MyMediaRecorder records with its surface
 * (getHolder()) as the preview display.
 */
public class CameraPreview extends SurfaceView {

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
