/*
 * Activity that adds nothing to BaseActivity: onCreate only calls the superclass and sets no
 * layout.
 */
package com.caldara.activity.widget;

import android.os.Bundle;

import com.caldara.activity.BaseActivity;

public class LoadingDialog extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
