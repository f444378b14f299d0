package com.caldara.activity;

/**
 * Publishes a picture or video post with a description, through the upload service.
 */
public class PushVision extends BaseActivity {
	public static final String PUSH_VIDEO = "PushVision.PUSH_VIDEO";
	public static final String PUSH_PICTURE = "PushVision.PUSH_PICTURE";
	public static final String PICTURE_PATH = "PushVision.PICTURE_PATH";
	public static final String VIDEO_PATH = "PushVision.VIDEO_PATH";
	public static final String DESC_CONTENT = "PushVision.DESC_CONTENT";
}
