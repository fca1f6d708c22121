/*
 * Shows a fullscreen splash, checks connectivity, then runs a two-step integrity handshake before
 * deciding where to go. The first request fetches four codes into codeVo. Only on its success does
 * the second step pair each code with a fresh random key, compute signature info, encrypt the
 * whole parameter set and post it. A reply whose ec is "0" schedules MyTask, which either starts a
 * skip countdown or routes a first launch to the guide or the main screen, all through mHandler
 * messages. Every alert's button ends the process, and onDestroy drops any queued navigation.
 */
package com.brametix.mbank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yitong.mbank.util.security.CryptoUtil;
import com.yitong.mbank.util.security.YTRequestParams;
import com.brametix.mbank.R;
import com.brametix.mbank.entity.CodeVo;
import com.brametix.mbank.utils.Logs;
import com.brametix.mbank.utils.MyRandomUtils;
import com.brametix.mbank.utils.SPUtil;
import com.brametix.mbank.view.CommonAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds between a passed check and MyTask.
	 */
	private static final int SPLASH_DISPLAY_LENGHT = 1500;//闪屏等待时间
	private CodeVo codeVo;
	private ImageView iv_splash;
	public JSONObject rpJson;
	private static final String TAG = "SplashActivity";
	String error_alert = "网络连接超时,请您检查一下网络是否连接，然后重新打开客户端.";
	private final int GO_HOME = 1000;
	private final int GO_GUIDE = 1100;
	private final int GO_TIMEDOWN = 1200;//倒计时
	private YTRequestParams params;
	/**
	 * Set by goHome so MainActivity is started at most once, whether the countdown or the skip
	 * button gets there first.
	 */
	private Boolean isOpenMain = false;
	/**
	 * Countdown seconds. Trace: starting at 3, ticks one second apart show 2, 1 and 0; the fourth
	 * tick drops it to -1 and calls goHome, about four seconds after the countdown starts.
	 */
	private int time = 3;//时间,单位是秒（s）
	private TextView mtv_ad_close;
	private ImageView rl_loading;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GO_HOME:
					goHome();
					break;
				case GO_GUIDE:
					goGuide();
					break;
				case GO_TIMEDOWN://倒计时
					time = time - 1;
					if (time < 0) {
						goHome();
					} else {
						// Re-posts itself each second until time goes negative.
						mHandler.sendEmptyMessageDelayed(GO_TIMEDOWN, 1000);
						mtv_ad_close.setText("跳过" + time + "s");
					}

					break;

			}
		}
	};
	private CommonAlertDialog.Builder commonBuilder = null;

	private void goHome() {
		if (!isOpenMain) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		isOpenMain = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		// The network check only shows a dialog; it does not stop the request started next.
		checkNetworkConnection();
		reqRandomCode();
		initView();
	}

	//请求防篡改随机数
	private void reqRandomCode() {
		// A fresh CodeVo for each request; codes missing from the reply are simply not set, and
		// reqApkSignInfo still reads all four.
		codeVo = new CodeVo();
		final String url = "https://net.bank.example:8000/mbank2/common/code32Get.do";
		OkGo.<String>post(url).execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				Logs.d(TAG, "==请求防篡改随机数:onSuccess：" + response.body());
				String rpstr = response.body();
				try {
					rpJson = new JSONObject(rpstr);
					if (rpJson.has("code1")) {
						codeVo.setCode1(rpJson.getString("code1"));
					}
					if (rpJson.has("code2")) {
						codeVo.setCode2(rpJson.getString("code2"));
					}
					if (rpJson.has("code3")) {
						codeVo.setCode3(rpJson.getString("code3"));
					}
					if (rpJson.has("code4")) {
						codeVo.setCode4(rpJson.getString("code4"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// No dialog once the activity is finishing or destroyed.
					if (!isFinish(SplashActivity.this)) {
						showAlertDialog(error_alert);
					}
					return;
				}
				Logs.d(TAG, "防篡改请求随机数codeVo.toString()： " + codeVo.toString());
				// The second step runs only after the reply parsed as JSON without error.
				reqApkSignInfo();
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Logs.d(TAG, "==请求防篡改随机数:onError：" + response.body());
				if (!isFinish(SplashActivity.this)) {
					showAlertDialog(error_alert);
				}
			}
		});
	}

	private void reqApkSignInfo() {
		params = new YTRequestParams(0);
		// Each of the four codes gets its own 16-character numeric random key, sent as RND_CODEn
		// beside SIGN_INFOn and CODEn.
		String key1 = MyRandomUtils.generateNumberString(16);
		String key2 = MyRandomUtils.generateNumberString(16);
		String key3 = MyRandomUtils.generateNumberString(16);
		String key4 = MyRandomUtils.generateNumberString(16);
		String singinfo1 = CryptoUtil.getApkSignInfo(getApplication(), codeVo.getCode1(), key1);
		String singinfo2 = CryptoUtil.getApkSignInfo(getApplication(), codeVo.getCode2(), key2);
		String singinfo3 = CryptoUtil.getApkSignInfo(getApplication(), codeVo.getCode3(), key3);
		String singinfo4 = CryptoUtil.getApkSignInfo(getApplication(), codeVo.getCode4(), key4);

		params.put("SIGN_INFO1", singinfo1);
		params.put("RND_CODE1", key1);
		params.put("CODE1", codeVo.getCode1());
		params.put("SIGN_INFO2", singinfo2);
		params.put("RND_CODE2", key2);
		params.put("CODE2", codeVo.getCode2());
		params.put("SIGN_INFO3", singinfo3);
		params.put("RND_CODE3", key3);
		params.put("CODE3", codeVo.getCode3());
		params.put("SIGN_INFO4", singinfo4);
		params.put("RND_CODE4", key4);
		params.put("CODE4", codeVo.getCode4());
		params.put("OS_TYPE", "android");

		// The whole parameter string is encrypted and posted as the single dataSend field.
		String data = CryptoUtil.encryptData(getApplication(), params.getParamsString());
		String url2 = "https://net.bank.example:8000/mbank2/androidCheck.do";
		OkGo.<String>post(url2)
				.params("dataSend", data)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						Logs.d(TAG, "==请求防篡改验证签名信息 :onSuccess：" + response.body());
						String rpstr = response.body();
						try {
							rpJson = new JSONObject(rpstr);
							// The user may have left the splash screen before the answer came.
							if (isFinish(SplashActivity.this)) {
								return;
							}
							if (rpJson.has("ec")) {
								String checkCode = rpJson.getString("ec");
								Logs.d(TAG, "==请求防篡改验证签名信息 :onSuccess：ec:" + checkCode);
								// Only ec "0" continues to the next screen. A response with no ec
								// key, or no JSON at all, shows the error dialog.
								if ("0".equals(checkCode)) {
									mHandler.postDelayed(new MyTask(), SPLASH_DISPLAY_LENGHT);
								} else {
									showAlertDialog("您所安装的示例手机银行安卓客户端不是正版的,请您去正规应用市场重新下载.");
								}
							} else {
								showAlertDialog(error_alert);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (!isFinish(SplashActivity.this)) {
								showAlertDialog(error_alert);
							}
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						if (!isFinish(SplashActivity.this)) {
							showAlertDialog(error_alert);
						}
					}
				});
	}

	private void initView() {
		iv_splash = findViewById(R.id.iv_splash);
		rl_loading = findViewById(R.id.rl_loading);
		Glide.with(this)
				.load(R.drawable.loading)
				.fitCenter()
				.into(rl_loading);
		mtv_ad_close = findViewById(R.id.tv_ad_close);
		mtv_ad_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goHome runs before the pending tick is removed; its isOpenMain flag also covers
				// a tick already being handled.
				goHome();
				mHandler.removeMessages(GO_TIMEDOWN);
			}
		});


	}

	private class MyTask implements Runnable {
		@Override
		public void run() {
			// Defaults to true, so a missing preference counts as a first launch.
			boolean isFirstIn = SPUtil.getBoolean(SplashActivity.this, "isFirstInAPP", true);


			if (!isFirstIn) {
				rl_loading.setVisibility(View.VISIBLE);
				mtv_ad_close.setVisibility(View.VISIBLE);
				iv_splash.setVisibility(View.INVISIBLE);
				// Starts the countdown; the first tick arrives a second later.
				mHandler.sendEmptyMessageDelayed(GO_TIMEDOWN, 1000);

			} else {
				//第一次开启app
				if (!checkScreen()) {
					mHandler.sendEmptyMessage(GO_GUIDE);
					finish();
				} else {
					mHandler.sendEmptyMessage(GO_HOME);
				}
			}

		}

	}
	/**
	 * 提示弹窗，确定后退出应用
	 */
	public void showAlertDialog(String message) {
		Logs.d(TAG, "===commonBuilder:" + commonBuilder);
		// One builder is reused; each call overwrites the title, message and button before
		// creating a new dialog.
		if (commonBuilder == null) {
			commonBuilder = new CommonAlertDialog.Builder(this);
		}
		Logs.d(TAG, "===commonBuilder  new CommonAlertDialog:");
		commonBuilder.setTitle("温馨提示");
		commonBuilder.setMessage(message);
		commonBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming any alert ends the whole process, not just this screen.
				System.exit(0);
			}
		});
		commonBuilder.create().show();

	}

	/**
	 * 判断Activity是否Destroy
	 *
	 * @param context
	 * @return
	 */
	private static boolean isFinish(Context context) {
		boolean result = false;
		// The context must be an Activity, as the cast assumes. isDestroyed exists only from API
		// 17, so older devices rely on isFinishing alone.
		if (((Activity) context).isFinishing()) {
			result = true;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
					(((Activity) context).isDestroyed())) { // Android4.2
				result = true;
			}
		}
		return result;
	}

	private void goGuide() {
		Intent i = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(i);
		SplashActivity.this.finish();
	}

	private boolean checkScreen() {
		boolean mSmallScrren = false;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		if (mDisplayMetrics.widthPixels < 400)// 分辨率小于400，统一小屏处理
			mSmallScrren = true;

		return mSmallScrren;
	}


	public boolean isNetworkAvailable() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (con == null) {
			return false;
		}
		NetworkInfo networkInfo = con.getActiveNetworkInfo();
		// False when there is no service, no active network, or a network that reports itself
		// unavailable.
		return networkInfo != null && networkInfo.isAvailable();
	}

	private void checkNetworkConnection() {
		Logs.d(TAG, "==checkNetworkConnection");
		if(!isNetworkAvailable()){
			showAlertDialog("网络连接失败，请您检查当前网络");
		}
	}
	@Override
	public void onDestroy() {
		// Drops every pending message (GO_GUIDE, GO_HOME, GO_TIMEDOWN) and a MyTask not yet run,
		// so nothing opens another screen after the user left.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 固定字体比例 fontScale = 1.0f，不受系统字体大小影响
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		// Runs on every getResources call, resetting the configuration to defaults before
		// returning.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
