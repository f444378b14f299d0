package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.adapter.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of texts from a WheelAdapter. The middle row is the current item; dragging or
 * flinging turns the wheel, and when it comes to rest it settles on the nearest row and tells its
 * scrolling listeners. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLLING_DURATION = 400;
	// Rows nearer than this (px) to rest are not animated, they just jump.
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private static final int VALUE_TEXT_COLOR = 0xF0000000;
	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	private static final int CENTER_LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private TextPaint itemsPaint;
	private TextPaint valuePaint;
	private Paint linePaint;
	private int itemHeight = 0;
	private float textSize;

	// Pixels the rows are drawn below their rest position; always less than one row after doScroll.
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		textSize = 18 * density;
		itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, density));
		itemHeight = (int) (textSize * 2.2f);

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount())
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is ignored on another. With animated
	 * the wheel turns there; otherwise it jumps.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index == currentItem)
			return;
		if (animated) {
			scroll(index - currentItem, SCROLLING_DURATION);
		} else {
			scrollingOffset = 0;
			currentItem = index;
			invalidate();
		}
	}

	/**
	 * The adapter's text for index, wrapped on a cyclic wheel; null past the ends of another.
	 */
	public String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return null;
		int count = adapter.getItemsCount();
		if ((index < 0 || index >= count) && !isCyclic)
			return null;
		index = ((index % count) + count) % count;
		return adapter.getItem(index);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingStarted(this);
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingFinished(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode != MeasureSpec.EXACTLY) {
			int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
			if (maxLength <= 0)
				maxLength = 2;
			int wanted = (int) ((maxLength + 2) * itemsPaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null)
				continue;
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemsPaint);
		}
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null)
			return true;
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels, turning currentItem by whole rows as they pass the middle.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (isCyclic && itemsCount > 0) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (isScrollingPerformed) {
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		} else {
			pos = Math.max(pos, 0);
			pos = Math.min(pos, itemsCount - 1);
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			currentItem = pos;
		}
		scrollingOffset = offset - count * itemHeight;
		// At the ends of a wheel that does not wrap, the rows may not be pulled past the first or
		// last item by more than a row.
		if (!isCyclic) {
			if (currentItem == 0 && scrollingOffset > itemHeight / 2)
				scrollingOffset = itemHeight / 2;
			if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight / 2)
				scrollingOffset = -itemHeight / 2;
		}
		invalidate();
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			int maxY = isCyclic ? 0x7FFFFFFF : adapter.getItemsCount() * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	// Steps the scroller while it runs, then settles the wheel on a row.
	private Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0)
				doScroll(delta);

			// The scroller may stop short of its final position; then it is stopped there.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * Turns the wheel to the nearest row, or ends the scroll when it is already there.
	 */
	private void justify() {
		if (adapter == null)
			return;
		lastScrollY = 0;
		int offset = scrollingOffset;
		boolean needToIncrease = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
		if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) itemHeight / 2) {
			if (offset < 0)
				offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
			else
				offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	void finishScrolling() {
		scrollingOffset = 0;
		if (isScrollingPerformed) {
			notifyScrollingListenersAboutEnd();
			isScrollingPerformed = false;
		}
		invalidate();
	}

	/**
	 * Turns the wheel by itemsToScroll rows over time ms.
	 */
	private void scroll(int itemsToScroll, int time) {
		scroller.forceFinished(true);
		lastScrollY = scrollingOffset;
		int offset = itemsToScroll * itemHeight;
		scroller.startScroll(0, lastScrollY, 0, offset - lastScrollY, time);
		setNextMessage(MESSAGE_SCROLL);
		startScrolling();
	}
}
