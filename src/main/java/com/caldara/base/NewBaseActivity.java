/*
 * Abstract activity base that locks portrait orientation, caches the context and application
 * instance, then runs four subclass hooks in a fixed order during onCreate. It also acts as a
 * click listener whose default handler does nothing.
 */
package com.caldara.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.caldara.MyApplication;
import com.caldara.activity.BaseActivity;

/**
 * 1. 强制竖屏 2. initView 初始化界面 3. initListener 初始化监听器，监听view的事件 4. initData
 * 初始化界面数据 5. refresh 刷新界面数据
 */
public abstract class NewBaseActivity extends BaseActivity implements
		View.OnClickListener {

	static final String TAG = "BaseActivity";

	protected Context ctx;
	protected MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		ctx = this;
		app = MyApplication.getInstance();

		// The hooks run after ctx and app are set, so subclasses may use both.
		initView();
		initListener();
		initData();
		refresh();

	}

	@Override
	public void onClick(View v) {

	}

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void initData();

	protected abstract void refresh();
}
