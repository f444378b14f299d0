/*
 * Gives every text-change and focus-change callback an empty body, so one subclass instance can
 * serve as both listeners and override only what it needs.
 */
package com.caldara.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框监听的空实现，子类只重写需要的方法；同时可作为焦点监听器
 */
public class MyTextWatcher implements TextWatcher, View.OnFocusChangeListener {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
}
