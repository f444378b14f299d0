/*
 * Draws a column of 27 index labels, each in an equal band of the view's height, and maps a touch
 * back to a label by the same division. dispatchTouchEvent keeps the chosen index and a background
 * flag. It calls the listener only when the index changes, and it invalidates so onDraw paints the
 * chosen label in the highlight colour over a translucent background. Lifting or cancelling clears
 * both the index and the background.
 */
package com.caldara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the friends list: "#" and A to Z from top to bottom. Touching or sliding
 * over it reports the letter under the finger, once each time the letter changes.
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into LETTERS of the highlighted label, where -1 means none, so the first touch of a
	 * gesture always differs from it and is reported.
	 */
	private int choose = -1;
	private boolean showBackground = false;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBackground) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 550 px tall view gives 20 px bands, and the 10 px left over stays
		// blank at the bottom.
		int singleHeight = height / LETTERS.length;
		paint.setAntiAlias(true);
		// Text is two thirds of a band but never under 10, so a 20 px band gives 40 / 3 = 13.
		paint.setTextSize(Math.max(10, singleHeight * 2 / 3));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3591f5") : Color.parseColor("#595959"));
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of band i, so label 0 is drawn between 0 and
			// singleHeight.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The letter under the finger: the touch height as a share of the view's height.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBackground = true;
			// The cast truncates toward zero, so a y just above the top still maps to 0. Touches
			// far above or below give an index outside 0 to 26, which is ignored here but still
			// shows the background.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		default:
			showBackground = false;
			choose = -1;
			invalidate();
			break;
		}
		// Always consuming the event keeps the following moves and the up coming to this view.
		return true;
	}
}
