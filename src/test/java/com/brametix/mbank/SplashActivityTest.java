/*
 * Drives SplashActivity against the local BankServer. Each case waits for the handshake reply in
 * rpJson, then advances the looper to see which screen or dialog follows. The cases cover first
 * and returning starts, the skip countdown, the signature, server, reply and network error
 * dialogs, and leaving the splash before its timers fire. Server state and the reported
 * certificate are set through TestEnv before each activity is built.
 */
package com.brametix.mbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametix.mbank.activity.GuideActivity;
import com.brametix.mbank.activity.MainActivity;
import com.brametix.mbank.activity.SplashActivity;
import com.brametix.mbank.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Builds, creates, starts and resumes a new splash, then waits for its handshake.
	 */
	private static SplashActivity handshake() {
		return handshake(Robolectric.buildActivity(SplashActivity.class).setup());
	}

	private static SplashActivity handshake(ActivityController<SplashActivity> controller) {
		SplashActivity splash = controller.get();
		// Fails the test if no reply with an "ec" field arrives within 20 seconds of real time.
		assertTrue(TestEnv.idleUntil(() -> splash.rpJson != null && splash.rpJson.has("ec"), 20000));
		return splash;
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each start is seen once, and a
	 * second call gives null unless another start happened.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * Reads the message view of the most recently shown dialog, and throws if no dialog has been
	 * shown.
	 */
	private static String alert() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alertMessage)).getText().toString();
	}

	/**
	 * Runs on a 411 by 731 dp screen at xxhdpi density.
	 */
	@Test
	@Config(qualifiers = "w411dp-h731dp-xxhdpi")
	public void firstStartOnAWideScreenOpensTheGuide() {
		TestEnv.genuine();
		SplashActivity splash = handshake();
		// Nothing starts when the reply arrives, because the next screen waits 1500 ms.
		assertNull(next(splash));
		idle(1500);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// The guide's start button opens MainActivity and finishes the guide.
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(MainActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void returningUserCountsDownOrSkips() {
		// Storing false before the splash starts makes this a returning start, which shows the
		// skip countdown instead of the guide.
		SPUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirstInAPP", false);
		TestEnv.genuine();
		SplashActivity splash = handshake();
		idle(1500);
		TextView close = splash.findViewById(R.id.tv_ad_close);
		assertEquals(View.VISIBLE, close.getVisibility());
		// The countdown starts at three seconds and drops by one for each second of looper time,
		// as the loop below checks.
		assertEquals("跳过3s", close.getText().toString());
		ImageView loading = splash.findViewById(R.id.rl_loading);
		// The image may load off the main thread, so it is waited for in real time.
		assertTrue(TestEnv.idleUntil(() -> loading.getDrawable() != null, 5000));
		for (String text : new String[]{"跳过2s", "跳过1s", "跳过0s"}) {
			idle(1000);
			assertEquals(text, close.getText().toString());
		}
		// Showing "跳过0s" does not yet navigate: MainActivity starts one second later.
		assertNull(next(splash));
		idle(1000);
		assertEquals(MainActivity.class.getName(), next(splash));
		// Five more seconds start nothing, so the timer opens MainActivity only once.
		idle(5000);
		assertNull(next(splash));

		// A second splash is skipped 2500 ms after its reply, during the countdown. The click
		// starts MainActivity at once, and no duplicate follows later.
		SplashActivity skipped = handshake();
		idle(2500);
		((TextView) skipped.findViewById(R.id.tv_ad_close)).performClick();
		assertEquals(MainActivity.class.getName(), next(skipped));
		idle(5000);
		assertNull(next(skipped));
	}

	@Test
	public void errorPathsShowTheirDialogs() {
		BankServer.start();
		// Three arbitrary bytes differ from the genuine certificate, so the reply carries ec "1",
		// the not-genuine dialog appears and no screen follows.
		TestEnv.sign(new byte[]{1, 2, 3});
		SplashActivity splash = handshake();
		assertEquals("1", splash.rpJson.optString("ec"));
		assertEquals("您所安装的示例手机银行安卓客户端不是正版的,请您去正规应用市场重新下载.", alert());
		idle(1500);
		assertNull(next(splash));

		// With the server stopped, the handshake ends in the timeout message. The finally block
		// restarts the server for the rest of the test even when the wait fails.
		BankServer.stop();
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			assertTrue(TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null
					&& alert().startsWith("网络连接超时"), 20000));
		} finally {
			BankServer.start();
		}

		// An empty JSON object and an HTML page both lead to the same timeout message. Comparing
		// with the previous dialog by identity detects that a new dialog appeared.
		for (String answer : new String[]{"{}", "<html></html>"}) {
			Dialog before = ShadowDialog.getLatestDialog();
			BankServer.answer("/mbank2/androidCheck.do", answer);
			try {
				SplashActivity broken = Robolectric.buildActivity(SplashActivity.class).setup().get();
				assertTrue(TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 20000));
				assertTrue(alert().startsWith("网络连接超时"));
				idle(5000);
				assertNull(next(broken));
			} finally {
				// This is in finally, so the null answer is set even when an assertion above
				// fails.
				BankServer.answer("/mbank2/androidCheck.do", null);
			}
		}

		TestEnv.genuine();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connection-failed message shows, yet the handshake helper
		// still passes, so a reply with "ec" is received anyway.
		shadowOf(cm).setActiveNetworkInfo(null);
		handshake();
		assertEquals("网络连接失败，请您检查当前网络", alert());
	}

	@Test
	public void leavingTheSplashDropsWhatIsPending() {
		BankServer.start();
		TestEnv.sign(new byte[]{1, 2, 3});
		// Back is pressed and the activity destroyed before its reply is waited for. Handling the
		// reply afterwards shows no dialog and starts nothing.
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		handshake(left);
		idle(6000);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(next(left.get()));

		SPUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirstInAPP", false);
		TestEnv.genuine();
		// A returning user leaves right after the reply and again 2500 ms into the countdown, and
		// neither path starts MainActivity later.
		for (long wait : new long[]{0, 2500}) {
			ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
			handshake(controller);
			idle(wait);
			controller.get().onBackPressed();
			controller.pause().stop().destroy();
			idle(6000);
			assertNull(next(controller.get()));
		}
	}
}
