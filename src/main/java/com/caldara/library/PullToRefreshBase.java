/*
 * Stacks a header of height 0 above the subclass's view in a vertical LinearLayout and grows it
 * with the finger. onInterceptTouchEvent takes over a gesture once the finger has moved down more
 * than the touch slop while isReadyForPull holds; onTouchEvent then sets the header to half the
 * finger's travel. Letting go at or past 60 dp sets mRefreshing and calls the listener, and every
 * touch is ignored until onRefreshComplete clears it.
 */
package com.caldara.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldara.R;

/**
 * A refreshable view (made by the subclass) under a pull-down header. Pulling down while the view
 * is at its top shows the header; letting go once it is fully shown calls the OnRefreshListener,
 * and onRefreshComplete hides it again. Children given in a layout go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	// Finger travel is divided by this, so the header follows the finger with some drag.
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private View mHeader;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mInitialY;
	private boolean mBeingDragged = false;
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/** The view that scrolls under the header. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down starts a refresh. */
	protected abstract boolean isReadyForPull();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release threshold in pixels: 60 dp, so 120 px at density 2.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		// super.addView is needed because this class's addView sends children into the refreshable
		// view.
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Called from the constructor, so a subclass's own fields are not yet set when it runs.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view all the height the header does not
		// take.
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Layout children end up inside the refreshable view, which therefore must be a ViewGroup or
	 * the cast throws.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends a refresh: the header goes away. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderText.setText(R.string.xlistview_header_hint_normal);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move counts; an upward or sideways move leaves the gesture to the
			// children.
			if (!mBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull())
				mBeingDragged = true;
			break;
		default:
			// Release, cancel and other actions end any drag, so the next gesture must start over.
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			// Returning true at the top claims the rest of the gesture for this view; otherwise
			// the later events do not come here.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// Finger travel is halved and negative travel becomes 0: 300 px down gives a 150 px
			// header, which at density 2 passes the 120 px threshold and shows the ready text.
			int pulled = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
			setHeaderHeight(pulled);
			mHeaderText.setText(pulled >= mHeaderHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			// The decision uses the height last set by a move, not the release point.
			if (mHeader.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				// The header snaps to exactly the threshold height while the refresh runs.
				setHeaderHeight(mHeaderHeight);
				mHeaderText.setText(R.string.xlistview_header_hint_loading);
				// The listener runs inside the touch handler; the header stays shown until
				// onRefreshComplete is called.
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh(this);
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return false;
	}
}
