/*
 * Shows a list footer in one of four states chosen through setStatus: hidden, a MORE label,
 * loading with a spinning progress bar, or a network-problem message. The current state is stored
 * for getStatus. A click on the text is forwarded to the listener given to setOnClickListener,
 * which is also set on the footer itself, so both targets reach the same callback.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldara.R;

public class FooterView extends LinearLayout {
	/**
	 * Loaded once in init. It is started in LOADING and cleared in MORE and BADNETWORK.
	 */
	Animation animation;
	private Context mContext;
	private TextView textView;
	private OnClickListener ml;
	private ProgressBar progressBar;
	private Button btn;
	public static final int HIDE = 0;
	public static final int MORE = 1;
	public static final int LOADING = 2;
	public static final int BADNETWORK = 3;
	private int curStatus;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FooterView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.view_list_no_connect,
				this, true);
		progressBar = (ProgressBar) findViewById(R.id.footer_loading);
		textView = (TextView) findViewById(R.id.footview_text);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.run_cycle);
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ml != null)
					ml.onClick(v);
			}
		});
		// A new footer starts in the MORE state.
		setStatus(MORE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		ml = l;
		super.setOnClickListener(ml);
	}

	/**
	 * An unknown value is still stored in curStatus but changes nothing on screen.
	 */
	public void setStatus(int status) {
		curStatus = status;
		switch (status) {
		// Only the footer itself is hidden, and its children keep their states until another case
		// sets them again.
		case HIDE:
			setVisibility(View.GONE);
			break;
		case MORE:
			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
			textView.setVisibility(View.VISIBLE);
			textView.setText("加载更多");
			setVisibility(View.VISIBLE);
			break;
		case LOADING:
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startAnimation(animation);
			textView.setVisibility(View.VISIBLE);
			textView.setText("正在加载...");
			setVisibility(View.VISIBLE);
			break;
		case BADNETWORK:
			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
			textView.setVisibility(View.VISIBLE);
			textView.setText("网络连接有问题");
			setVisibility(View.VISIBLE);
			break;
		}
	}

	public int getStatus() {
		return curStatus;
	}
}
