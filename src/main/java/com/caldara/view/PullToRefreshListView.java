/*
 * Tracks the finger in onTouchEvent. Pulling down at the top grows the header row's height, and
 * pulling up at the last row grows the footer's bottom margin, both by the finger travel divided
 * by 1.8. On release, a header taller than its content starts a refresh and a footer margin over
 * 50 px starts a load. A Scroller stepped in computeScroll then brings the header or footer back.
 * mPullRefreshing and mPullLoading stay set until stopRefresh or stopLoadMore, which blocks a
 * second refresh or load and holds the header open meanwhile.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.caldara.R;

/**
 * ListView whose first row is a pull-down refresh header and whose last row is a load-more
 * footer. Pulling the header past its full height and letting go calls onRefresh; pulling the
 * footer up far enough, or tapping it, calls onLoadMore. The caller ends either with stopRefresh
 * or stopLoadMore.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Called by the list when the user asks for fresh data or for the next page.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Header states. setHeaderState uses the old and the new state to pick the arrow animation.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	// The footer has to be pulled up this far (px) before letting go loads more.
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// Finger travel is divided by this, so the header follows the finger with some drag.
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * Raw y of the previous touch event. -1 means no gesture is in progress, and the next event
	 * starts one.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running animation drives the header or the footer. Both
	 * share mScroller, so starting one animation replaces the other.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private ImageView mArrowImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * Full height of the header content. Pulling the header past it arms a refresh, and a running
	 * refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mNotMore;
	/**
	 * Makes setAdapter add the footer only on its first call.
	 */
	private boolean mIsFooterReady = false;

	public PullToRefreshListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The header row starts with no height; pulling gives it height from the bottom up.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// This is read from the layout params, not from a measurement, so the layout must give the
		// content a fixed height; MATCH_PARENT or WRAP_CONTENT would yield a negative constant.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// A 180 ms half turn, and fill-after keeps the arrow pointing the new way once the turn
		// ends.
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		mFooterView = new XListViewFooter(context);
		// Load-more is off until the caller turns it on.
		mFooterView.hide();
	}

	/**
	 * The footer is added here, once, so that it comes after any footer the caller added.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden. With pulling off, onTouchEvent no longer grows the header
		// and a release never starts a refresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Turning load-more on clears any load still marked as running, so startLoadMore isn't
			// blocked by it.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(mNotMore ? XListViewFooter.STATE_NOTDATA : XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Turns load-more on when there is more to list, off when the last page has come.
	 */
	public void listMoreData(boolean hasMore) {
		setPullLoadEnable(hasMore);
	}

	/**
	 * With notMore the footer says there is nothing more and does not load.
	 */
	public void setNotMore(boolean notMore) {
		mNotMore = notMore;
		// During a load the footer keeps showing loading, and stopLoadMore applies mNotMore when
		// the load ends.
		if (!mPullLoading)
			mFooterView.setState(notMore ? XListViewFooter.STATE_NOTDATA : XListViewFooter.STATE_NORMAL);
	}

	public void stopRefresh() {
		// With no refresh running this does nothing, so a second call has no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(mNotMore ? XListViewFooter.STATE_NOTDATA : XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * Opens the header in its refreshing state without a pull. The listener is not called: the
	 * caller starts the load itself and ends it with stopRefresh.
	 */
	public void forceShowHeaderRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		// Stops any scroll-back in progress, so that computeScroll doesn't shrink the header after
		// it is opened here.
		mScroller.forceFinished(true);
		setHeaderVisibleHeight(mHeaderViewHeight);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderState(int state) {
		// Repeating the current state returns early, so the arrow isn't animated again on every
		// move.
		if (state == mHeaderState)
			return;
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// From ready the arrow turns back down, and from refreshing its animation is simply
			// cleared.
			if (mHeaderState == STATE_READY)
				mArrowImageView.startAnimation(mRotateDownAnim);
			if (mHeaderState == STATE_REFRESHING)
				mArrowImageView.clearAnimation();
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mHeaderState = state;
	}

	private void setHeaderVisibleHeight(int height) {
		// A quick upward drag can push the height negative, so it is clamped to 0, which closes
		// the header.
		if (height < 0)
			height = 0;
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void updateHeaderHeight(float delta) {
		// Example: with the header at 30 px, a finger move of 18 px down gives a delta of 10 after
		// the drag factor, so the height becomes 40.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top, so the growing header pushes the rows down instead of
		// scrolling them.
		setSelection(0);
	}

	/**
	 * Slides the header back: closed, or to its full height while a refresh runs.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0)
			return;
		// During a refresh a header at or below full height is left open, and only the part pulled
		// past full height is taken back.
		if (mPullRefreshing && height <= mHeaderViewHeight)
			return;
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight)
			finalHeight = mHeaderViewHeight;
		mScrollBack = SCROLLBACK_HEADER;
		// Scrolls by the difference: at 90 px with 60 px of content during a refresh, it moves by
		// -30 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		// While loading, or with no more data, the footer keeps its label and only its margin
		// moves.
		if (mEnablePullLoad && !mPullLoading && !mNotMore) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its value down to 0 over 400 ms, and computeScroll applies
			// each step.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Both a tap on the footer and a release past 50 px come here, so this check is what stops
		// a load from starting twice.
		if (!mEnablePullLoad || mPullLoading || mNotMore)
			return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	private boolean isLastRowShown() {
		// getCount includes the header and footer rows, so this is true once the footer row is on
		// screen.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down was seen, the first event of any kind sets the reference y, which gives a
		// zero delta.
		if (mLastY == -1)
			mLastY = ev.getRawY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Delta since the previous event, positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && isLastRowShown()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so that pulling up gives a positive margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// ACTION_UP or ACTION_CANCEL
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A header past full height on release starts the refresh, and the listener is
				// called after the header shows its loading state.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null)
						mListViewListener.onRefresh();
				}
				// Runs after the state change, so a new refresh leaves the header at full height
				// instead of closing it.
				resetHeaderHeight();
			}
			if (isLastRowShown()) {
				// A margin over 50 px on release loads more, and the margin is animated back to 0
				// either way.
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA)
					startLoadMore();
				resetFooterHeight();
			}
			break;
		}
		// The list still handles every event itself, so normal scrolling and row clicks carry on
		// alongside the pulling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame applies the Scroller's current value to the header or the footer and
			// posts another draw until the animation ends.
			if (mScrollBack == SCROLLBACK_HEADER)
				setHeaderVisibleHeight(mScroller.getCurrY());
			else
				mFooterView.setBottomMargin(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
