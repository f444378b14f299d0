package com.caldara.activity;

/**
 * A user's home page (the "me" tab, or another user's by uid): profile, pictures, posts.
 */
public class UserHomePage2 extends BaseActivity {
	public static final String ACTION_ADD_IMAGE = "UserHomePage2.ACTION_ADD_IMAGE";
	public static final String ACTION_DELETE_IMAGE = "UserHomePage2.ACTION_DELETE_IMAGE";
	public static final String ACTION_REFRESH_HEADIMAGE = "UserHomePage2.ACTION_REFRESH_HEADIMAGE";
	public static final String ACTION_REFRESH_IMAGE = "UserHomePage2.ACTION_REFRESH_IMAGE";
}
