// Stand-in for JPush's JPushInterface (cn.jpush.android), which no registry serves: no push server, local
// notifications go through Android's NotificationManager at their broadcast time.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static final String TAG = "JPush";
	private static final String CHANNEL_ID = "jpush_local";
	private static boolean debug;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	/** No push server is reached: the stand-in only serves local notifications. */
	public static void init(Context context) {
		// Only logs here, while JPush's own init starts the SDK and registers the device with the
		// JPush push service.
		if (debug) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	public static void addLocalNotification(Context context, final JPushLocalNotification ln) {
		final Context app = context.getApplicationContext();
		long delay = Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis());
		if (debug) {
			Log.d(TAG, "local notification " + ln.getNotificationId() + " in " + delay + " ms");
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				show(app, ln);
			}
		}, delay);
	}

	private static void show(Context context, JPushLocalNotification ln) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Bundle extras = new Bundle();
		extras.putString(EXTRA_EXTRA, ln.getExtras());
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(ln.getTitle())
				.setContentText(ln.getContent())
				.setAutoCancel(true)
				.addExtras(extras);
		nm.notify((int) ln.getNotificationId(), builder.build());
	}
}
