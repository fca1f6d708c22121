/*
 * Runs the app's start path under Robolectric. It checks the application class, a welcome
 * notification posted on a delay, and the launcher splash handshake that leads to MainActivity
 * with its web view plugin. It also checks the first-start flag. Notification and splash timings
 * are driven by advancing the main looper clock, while the server reply is waited for in real
 * time.
 */
package com.brametix.mbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brametix.mbank.Application.MyApplication;
import com.brametix.mbank.activity.MainActivity;
import com.brametix.mbank.activity.SplashActivity;
import com.brametix.mbank.consts.Constans;
import com.brametix.mbank.utils.SPUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The program's start: MyApplication from the manifest, the launcher SplashActivity, then the web shell. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Returns every notification that Robolectric's shadow NotificationManager has recorded so
	 * far.
	 */
	private List<Notification> notifications(Application app) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void appStartsThroughTheSplashIntoMainActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertEquals("2.0.0", Constans.APP_VERSION);
		// Seven seconds of looper time pass with no notification, and one more second brings it,
		// so it is posted between seven and eight seconds after start.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertTrue(notifications(app).isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("手机银行2.0为您开启全新时代",
				notifications(app).get(0).extras.getString(Notification.EXTRA_TITLE));

		// Starts the local BankServer and reports the genuine signing certificate, so the splash
		// handshake succeeds.
		TestEnv.genuine();
		// Resolving the manifest's launcher intent checks that SplashActivity is the entry point.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The reply arrives off the main thread, so idleUntil polls in real time, for up to 20
		// seconds, until rpJson holds the "ec" field.
		assertTrue(TestEnv.idleUntil(() -> splash.rpJson != null && splash.rpJson.has("ec"), 20000));
		// After the reply, the splash waits 1500 ms of looper time before it starts the next
		// screen and finishes itself.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// appView is a private field of CordovaActivity, so it is read by reflection to reach the
		// plugin manager.
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		assertNotNull(((CordovaWebView) appView.get(main)).getPluginManager().getPlugin("MyPlugin"));
		// The default is true, so reading false proves that this start stored the flag as false.
		assertFalse(SPUtil.getBoolean(app, "isFirstInAPP", true));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Calling onCreate a second time, after the flag was stored, posts no notification even
		// nine seconds later.
		app.onCreate();
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertTrue(notifications(app).isEmpty());
	}
}
