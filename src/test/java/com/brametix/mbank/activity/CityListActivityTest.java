/*
 * Drives the city picker under Robolectric through its list rows, hot-city grid, letter index bar
 * and back button. Each test sets up a fresh activity, then checks the finish flag and the result
 * code and extras that the shadow records. The index-bar test also follows the letter overlay,
 * which it finds among the window-level TextViews, as it shows and hides on the main looper's
 * clock.
 */
package com.brametix.mbank.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.entity.City;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
	private ActivityController<CityListActivity> controller;
	private CityListActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(CityListActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.city_container);
	}

	/**
	 * Checks a finished pick: the activity is finishing, the code is RESULT_OK, and both extras
	 * match.
	 */
	private void assertResult(String name, String id) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(name, data.getStringExtra("cityName"));
		assertEquals(id, data.getStringExtra("cityId"));
	}

	/**
	 * Counts TextViews added straight to the window manager rather than inside the layout, which
	 * is where the letter overlay is found.
	 */
	private static long overlays() {
		return WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof TextView).count();
	}

	@Test
	public void pickCityFromList() {
		// Rows from 2 on must be cities in order of pinyin initial; last starts at "" so the first
		// row passes whatever its letter.
		String last = "";
		for (int i = 2; i < list.getCount(); i++) {
			String first = ((City) list.getItemAtPosition(i)).getPinyin().substring(0, 1);
			assertTrue(first.compareTo(last) >= 0);
			last = first;
		}
		// Row 1 holds no City, and a click on it must not finish the activity.
		assertNull(list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		assertFalse(activity.isFinishing());

		City city = (City) list.getItemAtPosition(2);
		assertEquals("鞍山", city.getName());
		list.performItemClick(null, 2, 2);
		assertResult("鞍山", "2230");
	}

	@Test
	public void pickHotCity() {
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.grid_city);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertResult("上海", "2900");
	}

	@Test
	public void jumpByLetter() {
		View bar = activity.findViewById(R.id.letter_container);
		// Aims at the middle of slot 9 if the bar is 28 equal slots with two ahead of A, so slot 2
		// + 7 is H, the letter asserted below; the 0.5 keeps the touch off a slot border.
		float y = bar.getHeight() * (2 + 7 + 0.5f) / 28;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// The expected top row is the first city, scanning from row 2, whose pinyin starts with h.
		int first = 2;
		while (!((City) list.getItemAtPosition(first)).getPinyin().startsWith("h")) first++;
		assertEquals(first, list.getFirstVisiblePosition());

		TextView overlay = null;
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof TextView) overlay = (TextView) v;
		}
		assertEquals("H", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay must be visible after 999 ms of looper time and gone at exactly 1000 ms,
		// which pins the hide delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.GONE, overlay.getVisibility());

		// This letter is expected to leave the list position, the overlay text and its hidden
		// state all unchanged.
		activity.onTouchingLetterChanged("I");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first, list.getFirstVisiblePosition());
		assertEquals("H", overlay.getText().toString());
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void backFinishesWithoutResult() {
		activity.findViewById(R.id.layout_title_bar_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
		// Counted before teardown so the check after destroy shows exactly one window-level
		// TextView was removed.
		long overlays = overlays();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(overlays - 1, overlays());
	}
}
