/*
 * Exercises the gesture-lock screen under Robolectric by feeding touch sequences to the point
 * children of its lock view and reading the state label and the finishing result. Each test starts
 * a fresh activity with an operation type and draws with the helper below. The checking test
 * depends on the BankServer stub for the verdict, so it polls the looper until the answer shows
 * up.
 */
package com.brametix.mbank.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.TestEnv;
import com.brametix.mbank.plugins.MyPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {
	private GestureActivity activity;

	/**
	 * Type 2 is used for setting a gesture and 1 for checking one. The lock is measured and laid
	 * out at a fixed 600 by 600 so its points have known bounds before draw reads their centres.
	 */
	private void start(String operatype) {
		Intent i = new Intent().putExtra("operatype", operatype).putExtra("isShowFinger", "1")
				.putExtra("logonInfo", BankServer.DEFAULT_LOGON_INFO);
		activity = Robolectric.buildActivity(GestureActivity.class, i).setup().get();
		View g = activity.findViewById(R.id.gesturelock);
		g.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 600, 600);
	}

	/**
	 * Digits 1 to 9 pick children 0 to 8. The loop runs once past the end so the last event is
	 * ACTION_UP at the last point: "1478" gives DOWN on child 0, MOVE on 3, 6 and 7, then UP on 7.
	 */
	private String draw(String points) {
		ViewGroup g = (ViewGroup) activity.findViewById(R.id.gesturelock);
		float x = 0, y = 0;
		for (int i = 0; i <= points.length(); i++) {
			if (i < points.length()) {
				View p = g.getChildAt(points.charAt(i) - '1');
				x = (p.getLeft() + p.getRight()) / 2f;
				y = (p.getTop() + p.getBottom()) / 2f;
			}
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < points.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			g.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		return ((TextView) activity.findViewById(R.id.tv_state)).getText().toString();
	}

	private Intent result() {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void setGesture() {
		start("2");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_moreLogin).getVisibility());
		// Three points are rejected, and the first four-point drawing asks for a repeat. A
		// mismatch keeps that first drawing, since the later "1478" still completes the setup.
		assertEquals("最少连接4个点，请重新输入!", draw("123"));
		assertEquals("再次绘制手势密码", draw("1478"));
		assertEquals("与上一次绘制不一致，请重新绘制", draw("1475"));
		assertFalse(activity.isFinishing());
		draw("1478");
		assertEquals("1478", result().getStringExtra("gesturePwd"));
	}

	@Test
	public void checkGesture() {
		TestEnv.genuine();
		start("1");
		assertEquals("用户 138****8000", ((TextView) activity.findViewById(R.id.tv_userInfo)).getText().toString());
		// Five wrong tries, because 1478 is not DEFAULT_GESTURE. Each reply is a failure dialog
		// counting the tries left from 4 down to 0, and after the last one the screen finishes
		// with errorOverrun "1".
		for (int n = 4; n >= 0; n--) {
			draw("1478");
			assertTrue(TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("手势密码错误,您还可以尝试" + n + "次", ((TextView) d.findViewById(R.id.tv_alertMessage)).getText().toString());
			d.findViewById(R.id.btn_close).performClick();
			assertFalse(d.isShowing());
		}
		assertEquals("1", result().getStringExtra("errorOverrun"));

		// ANDROID_ID is given a value so the macAddress extra has one to carry; deviceInfo in
		// MyPluginTest expects the plugin's macAddress to be this id.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		start("1");
		draw(BankServer.DEFAULT_GESTURE);
		assertTrue(TestEnv.idleUntil(activity::isFinishing, 10000));
		Intent data = result();
		assertEquals(BankServer.DEFAULT_GESTURE, data.getStringExtra("gesturePwd"));
		assertEquals(MyPlugin.getMac(), data.getStringExtra("macAddress"));
		assertNotNull(data.getStringExtra("macAddress"));

		// With the server down the check must end as a network error: a toast, the first point not
		// left selected, and the screen still open. The finally restarts the server so later tests
		// find it running.
		BankServer.stop();
		try {
			start("1");
			draw("1478");
			assertTrue(TestEnv.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertFalse(((ViewGroup) activity.findViewById(R.id.gesturelock)).getChildAt(0).isSelected());
			assertFalse(activity.isFinishing());
		} finally {
			BankServer.start();
		}
	}

	@Test
	public void moreLoginAndBack() {
		start("1");
		activity.findViewById(R.id.tv_moreLogin).performClick();
		assertEquals("0", result().getStringExtra("switchLoginMode"));
		start("1");
		activity.findViewById(R.id.layout_title_bar_back).performClick();
		// Back still finishes with RESULT_OK, carrying an empty gesturePwd rather than no result.
		assertEquals("", result().getStringExtra("gesturePwd"));
	}
}
