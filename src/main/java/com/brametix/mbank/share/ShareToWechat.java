/*
 * Sends webpage links to WeChat through its open SDK, using one shared instance whose api field is
 * filled by init. Both share methods end in sendWebpage, which wraps the link, title, description
 * and an optional thumbnail into a request for a chat or the timeline. The timeline path downloads
 * its thumbnail on a background thread and then returns to the UI thread to send. init must run
 * before either share call, because sendWebpage uses api directly.
 */
package com.brametix.mbank.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brametix.mbank.Application.MyApplication;
import com.brametix.mbank.utils.Logs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享：网页分享给微信好友或朋友圈
 */
public class ShareToWechat {
	private static final int THUMB_SIZE = 100;
	private static ShareToWechat instance;
	private IWXAPI api;

	private ShareToWechat() {
	}

	/**
	 * Created lazily; synchronized so that concurrent first calls still get one instance.
	 */
	public static synchronized ShareToWechat getInstance() {
		if (instance == null) {
			instance = new ShareToWechat();
		}
		return instance;
	}

	/**
	 * 向微信注册本应用
	 */
	public void init(Activity activity) {
		// Uses the application context, which outlives the activity; the trailing true asks the
		// SDK to check the app's signature.
		api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), MyApplication.APP_KEY, true);
		api.registerApp(MyApplication.APP_KEY);
	}

	/**
	 * 分享网页给微信好友，缩略图为本地图片 imageId；type 为请求标识的前缀
	 */
	public void ShareToSceneSession(Activity activity, String title, String description, String url, String type, int imageId) {
		// A null bitmap here means the message goes out without a thumbnail.
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), imageId);
		sendWebpage(title, description, url, type, bmp, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享网页到朋友圈，缩略图从 iconUrl 下载（在子线程中）
	 */
	public void ShareToTimelineForNew(final Activity activity, final String title, final String description, final String url, final String iconUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					// Runs on the worker thread because Android rejects network access on the main
					// thread.
					InputStream in = new URL(iconUrl).openStream();
					try {
						bmp = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// MalformedURLException is a subclass of IOException, so a bad iconUrl also
					// falls back to sharing without a thumbnail.
					Logs.e("msg", "下载分享图标失败:" + e);
				}
				// Copied to a final local so that the inner Runnable can capture it.
				final Bitmap thumb = bmp;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendWebpage(title, description, url, "webpage", thumb, SendMessageToWX.Req.WXSceneTimeline);
					}
				});
			}
		}).start();
	}

	private void sendWebpage(String title, String description, String url, String type, Bitmap bmp, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bmp != null) {
			// Any thumbnail is scaled to THUMB_SIZE square, 100 × 100 pixels, which stretches
			// images that are not square.
			msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type prefix plus the current milliseconds gives ids that differ between calls unless
		// two calls fall in the same millisecond.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// The result of sendReq is only logged, not returned to the caller.
		boolean sent = api.sendReq(req);
		Logs.d("msg", "微信分享 scene:" + scene + " sent:" + sent);
	}
}
