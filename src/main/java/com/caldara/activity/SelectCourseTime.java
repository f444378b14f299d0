/*
 * A dialog-styled picker with three cyclic wheels, for a week item and a start and an end period.
 * The caller passes 1-based "week", "start" and "end" values, which are turned into 0-based wheel
 * indices. The selection goes back as 1-based ints plus a display string. After each scroll
 * settles, the listeners keep end at or after start and refresh a text preview in the title. The
 * caller's "datakey" is passed back unchanged with the result.
 */
package com.caldara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.OnWheelScrollListener;
import com.caldara.adapter.PeriodAdapter;
import com.caldara.adapter.WeekAdapter;
import com.caldara.view.WheelView;

public class SelectCourseTime extends BaseActivity {

	private WheelView weeks;
	private WheelView startPeriod;
	private WheelView endPeriod;
	private Button confirm;
	private Button cancel;
	private TextView title;

	/**
	 * Copied from the incoming extras and returned as is, so the caller can match the result to
	 * its request.
	 */
	private String dataKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("logined", this);
		// The dialog theme is applied before setContentView, so it takes effect when the layout is
		// inflated.
		setTheme(R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.time_layout);

		initView();

		initData();

		setLienter();
	}

	/**
	 * 触摸事件，点击activity以外关闭
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach this method, for example taps outside the
		// dialog area. Taps on the wheels and buttons do not close the picker.
		this.finish();
		return super.onTouchEvent(event);
	}

	private void setLienter() {
		weeks.addScrollingListener(new OnWheelScrollListener() {

			/* 开始滚动 */
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			/* 结束滚动 */
			@Override
			public void onScrollingFinished(WheelView wheel) {
				title.setText(new StringBuilder()
						.append(weeks.getTextItem(weeks.getCurrentItem()))
						.append(" ")
						.append(startPeriod.getTextItem(startPeriod
								.getCurrentItem()))
						.append(" ~ ")
						.append(endPeriod.getTextItem(endPeriod
								.getCurrentItem())).toString());
			}

		});
		startPeriod.addScrollingListener(new OnWheelScrollListener() {

			/* 开始滚动 */
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			/* 结束滚动 */
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// If start is scrolled past end, end is pulled up to match without animation. For
				// example, start 5 and end 3 become start 5 and end 5.
				if (startPeriod.getCurrentItem() > endPeriod.getCurrentItem()) {
					endPeriod.setCurrentItem(startPeriod.getCurrentItem(),
							false);
				}
				title.setText(new StringBuilder()
						.append(weeks.getTextItem(weeks.getCurrentItem()))
						.append(" ")
						.append(startPeriod.getTextItem(startPeriod
								.getCurrentItem()))
						.append(" ~ ")
						.append(endPeriod.getTextItem(endPeriod
								.getCurrentItem())).toString());
			}

		});
		endPeriod.addScrollingListener(new OnWheelScrollListener() {

			/* 开始滚动 */
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			/* 结束滚动 */
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// An end scrolled below start snaps back to the start index, so the range can
				// never run backwards.
				if (endPeriod.getCurrentItem() < startPeriod.getCurrentItem()) {
					endPeriod.setCurrentItem(startPeriod.getCurrentItem(),
							false);
				}
				title.setText(new StringBuilder()
						.append(weeks.getTextItem(weeks.getCurrentItem()))
						.append("  ")
						.append(startPeriod.getTextItem(startPeriod
								.getCurrentItem()))
						.append(" ~ ")
						.append(endPeriod.getTextItem(endPeriod
								.getCurrentItem())).toString());
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(
						"selectStr",
						new StringBuilder()
								.append(weeks.getTextItem(weeks
										.getCurrentItem()))
								.append("  ")
								.append(startPeriod.getTextItem(startPeriod
										.getCurrentItem()))
								.append("至")
								.append(endPeriod.getTextItem(endPeriod
										.getCurrentItem())).toString());
				// Adds one to turn the 0-based wheel index back into the caller's 1-based value,
				// so the third item returns 3.
				bundle.putInt("week", weeks.getCurrentItem() + 1);
				bundle.putInt("start", startPeriod.getCurrentItem() + 1);
				bundle.putInt("end", endPeriod.getCurrentItem() + 1);
				bundle.putString("datakey", dataKey);
				intent.putExtras(bundle);
				// Result code 0 equals Activity.RESULT_CANCELED, the same code the cancel button
				// produces by finishing without setResult. The caller must tell the two apart by
				// whether the returned intent has data.
				setResult(0, intent);
				finish();
			}
		});
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The incoming values are 1-based, and a missing key reads as 0. Unlike scrolling,
			// these values are not checked to keep end at or after start.
			weeks.setCurrentItem(bundle.getInt("week") - 1);
			startPeriod.setCurrentItem(bundle.getInt("start") - 1);
			endPeriod.setCurrentItem(bundle.getInt("end") - 1);
			dataKey = bundle.getString("datakey");
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.time_title);

		weeks = (WheelView) findViewById(R.id.week);
		weeks.setAdapter(new WeekAdapter());
		weeks.setCyclic(true);

		startPeriod = (WheelView) findViewById(R.id.start_period);
		startPeriod.setAdapter(new PeriodAdapter());
		startPeriod.setCyclic(true);

		endPeriod = (WheelView) findViewById(R.id.end_period);
		endPeriod.setAdapter(new PeriodAdapter());
		endPeriod.setCyclic(true);

		// Each wheel starts on its first item. initData runs afterwards and overrides these when
		// extras were supplied. The title stays unset until a wheel stops scrolling.
		weeks.setCurrentItem(0);
		startPeriod.setCurrentItem(0);
		endPeriod.setCurrentItem(0);

		confirm = (Button) findViewById(R.id.btn_ok);
		cancel = (Button) findViewById(R.id.btn_cancel);
	}
}
