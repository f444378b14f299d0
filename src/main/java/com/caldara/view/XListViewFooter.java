/*
 * A footer that switches its progress bar and hint text among four states and makes room for a
 * pull through the bottom margin of its inflated content. The list that owns it sets the margin
 * while the user pulls up, and sets the state as loading starts or ends. hide and show take away
 * and restore the content's space. All margin and height changes go through the LayoutParams given
 * in initView.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldara.R;

/**
 * Load-more footer: 0 查看更多, 1 松开载入更多, 2 正在加载, 3 没有更多数据. The bottom margin of its
 * content is how far it has been pulled up.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NOTDATA = 3;

	private View mContentView;
	private ProgressBar mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		// Inflated with no parent and then added with explicit LinearLayout params, which is what
		// makes the casts in the margin and height methods hold.
		mContentView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) mContentView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// The spinner shows only in STATE_LOADING; every other state hides it without keeping its
		// space.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mHintView.setText(R.string.xlistview_footer_hint_loading);
			break;
		case STATE_NOTDATA:
			mHintView.setText(R.string.xlistview_footer_hint_loading_notdata);
			break;
		// Also covers STATE_NORMAL and any unknown value, which fall back to the normal hint.
		default:
			mHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, so the margin never goes below 0.
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// The margin doubles as the current pull distance, read back by the list to decide how far
		// to spring back.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * Collapses the content to no height, so the footer takes no room in a list.
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		// Both zero height and GONE are set; show undoes both, with the height going back to wrap
		// its content.
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}
}
