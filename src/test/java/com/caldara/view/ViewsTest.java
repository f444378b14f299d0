/*
 * Robolectric tests that put PullToRefreshListView and WheelView inside a plain Activity and drive
 * them with made-up touch sequences. They then check the listener counts and the texts on screen.
 * showList builds the list and idles the main looper; drag replays a finger movement. The
 * refreshes and loads fields are counted by the list's listener, and JUnit makes a new instance
 * for each test, so both start at zero.
 */
package com.caldara.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.NumericWheelAdapter;
import com.caldara.adapter.OnWheelScrollListener;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pull-to-refresh list and the wheel, driven by touches as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {
	private Activity activity;
	/**
	 * Counted by the listener that showList installs; tests compare them after each gesture.
	 */
	private int refreshes, loads;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so that setContentView
		// attaches views to a live window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PullToRefreshListView showList() {
		PullToRefreshListView list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Runs the layout and posted work waiting on the main looper, so the list is laid out
		// before any touch reaches it.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Replays a vertical drag at x=50. First a DOWN at fromY, then ten MOVEs 200 ms apart, each a
	 * tenth of the way further, then an UP 200 ms after the last move. For example, drag(v, 10,
	 * 40) moves through 13, 16, … 40.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			t += 200;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		t += 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, and
	 * NullPointerException if no view has it.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void pullingTheHeaderFarEnoughRefreshesOnce() {
		PullToRefreshListView list = showList();
		// A 30-pixel drag, which the test requires to stay below the refresh threshold.
		drag(list, 10, 40);
		assertEquals("a short pull does not refresh", 0, refreshes);

		// A 390-pixel drag counts as far enough; the header hint then switches to the loading
		// text.
		drag(list, 10, 400);
		assertEquals(1, refreshes);
		assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
		drag(list, 10, 400);
		assertEquals("no second refresh while one runs", 1, refreshes);

		// The time is set before stopRefresh and then read back from the header time label, while
		// the hint returns to the pull text.
		list.setRefreshTime("12:00");
		list.stopRefresh();
		assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
		assertEquals("12:00", text(list, R.id.xlistview_header_time));

		// Once pull refresh is disabled, the same long drag no longer calls onRefresh.
		list.setPullRefreshEnable(false);
		drag(list, 10, 400);
		assertEquals(1, refreshes);
	}

	@Test
	public void footerLoadsMoreOnlyWhenEnabledAndNotAtTheEnd() {
		PullToRefreshListView list = showList();
		// The footer's content view; the clicks go to its parent, and its visibility shows whether
		// load-more is on.
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertEquals("load-more starts off", View.GONE, footer.getVisibility());

		list.setPullLoadEnable(true);
		((View) footer.getParent()).performClick();
		((View) footer.getParent()).performClick();
		// Two clicks give one load because the second click comes while the first load is still
		// running.
		assertEquals("one load until stopLoadMore", 1, loads);
		assertEquals("正在加载...", text(list, R.id.xlistview_footer_hint_textview));

		list.stopLoadMore();
		// notMore changes the hint and blocks loading, even after stopLoadMore has ended the
		// earlier load.
		list.setNotMore(true);
		assertEquals("没有更多数据了", text(list, R.id.xlistview_footer_hint_textview));
		((View) footer.getParent()).performClick();
		assertEquals(1, loads);

		list.setNotMore(false);
		// Clearing notMore and calling listMoreData(false) hides the footer content again.
		list.listMoreData(false);
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void wheelSettlesOnTheRowDraggedToTheMiddleAndWraps() {
		final WheelView wheel = new WheelView(activity);
		// Items 1 to 12 formatted with %02d: index 0 is "01" and index 11 is "12".
		wheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wheel.setCyclic(true);
		activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		// A one-element array, so the anonymous listener can count into a final local.
		final int[] finished = { 0 };
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
			}

			public void onScrollingFinished(WheelView w) {
				finished[0]++;
			}
		});

		// With cyclic on, index -1 wraps to the last item, index 11.
		assertEquals("12", wheel.getTextItem(-1));
		wheel.setCurrentItem(13);
		assertEquals("13 wraps to the second month", 1, wheel.getCurrentItem());

		// The wheel shows five rows.
		int rowHeight = wheel.getHeight() / 5;
		// Dragging up by two and a quarter rows moves two items on.
		drag(wheel, 300, 300 - rowHeight * 9 / 4);
		// Moves the looper clock on two seconds, so that any scrolling posted on the main looper
		// runs to its end before the item and the finished count are checked (index 1 + 2 = 3,
		// shown as "04").
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("04", wheel.getTextItem(wheel.getCurrentItem()));
		assertEquals(1, finished[0]);

		wheel.setCyclic(false);
		wheel.setCurrentItem(12);
		assertEquals("past the end is ignored without wrapping", 3, wheel.getCurrentItem());
		// Without wrapping, index 12 lies past the last item, 11, and gives null.
		assertNull(wheel.getTextItem(12));
	}
}
