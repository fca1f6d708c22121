/*
 * Bridges a Cordova web page to native Android features of the banking app. execute parses the
 * first argument as a JSON object into the field obj, then dispatches on the action name to
 * screens, dialogs, device queries, encryption, phone calls and sharing. Results go back through
 * mCallbackContext, which each execute call overwrites, so a later asynchronous result reaches the
 * callback of the latest call. Screens started with startActivityForResult return through
 * onActivityResult, where the request code picks the branch. Call-permission requests return
 * through permissionListener, which dials the number stored earlier by the sendPhone action.
 */
package com.brametix.mbank.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yitong.mbank.util.security.CryptoUtil;
import com.brametix.mbank.Application.MyApplication;
import com.brametix.mbank.R;
import com.brametix.mbank.activity.CalculatorActivity;
import com.brametix.mbank.activity.CityListActivity;
import com.brametix.mbank.activity.GestureActivity;
import com.brametix.mbank.share.ShareToWechat;
import com.brametix.mbank.utils.Logs;
import com.brametix.mbank.utils.StringTools;
import com.brametix.mbank.utils.weiZhiUtils;
import com.brametix.mbank.view.CommonAlertDialog;
import com.brametix.mbank.view.LocationDialog;
import com.brametix.mbank.view.PopItemClickListener;
import com.brametix.mbank.view.WechatPopupWindow;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin extends CordovaPlugin {
	/**
	 * Holds the parsed first argument of the latest execute call. It is null when the page passes
	 * the text "null", and it keeps its old value when no argument is passed.
	 */
	private JSONObject obj;
	/**
	 * Holds the callback of the most recent execute call. Every echo answers this callback,
	 * including echoes from activity results, dialog clicks and permission callbacks.
	 */
	private CallbackContext mCallbackContext;
	private static final String TAG = "MyPlugin";
	private Dialog loadingDialog = null;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them, so each
	 * must stay distinct.
	 */
	private static final int CAMERA_RESULT = 100;
	private static final int RESULT_LOAD_IMAGE = 200;
	private static final int CALCULATOR_RESULT = 500;
	private static final int PICK_CONTACT = 1;
	private static final int RESULT_GESTURE = 300;
	private static final int RESULT_CITY_NAME = 400;
	/**
	 * Created lazily by shareToWechat and kept for later shares.
	 */
	private  ShareToWechat mWechatInstance; // 微信分享
	private  WechatPopupWindow mSharePopWindow;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch so that later asynchronous results can answer this call.
		mCallbackContext = callbackContext;
		if (args.length() > 0) {
			// 获取传入的参数
			String a = args.getString(0);
			// Removes every backslash, so escaped JSON such as {\"alertMsg\":\"hi\"} becomes
			// {"alertMsg":"hi"}. A backslash inside a value is removed as well.
			a = a.replace("\\","");
			Logs.d("msg", "接收web端数据a：" + a + "");
			Logs.d("msg", "走到了 execute 方法 args.toString():" + args.toString());
			// The page sends the literal text "null" when it has no argument to pass.
			if (a.equals("null")) {
				obj = null;
			} else {
				// 传入的参数是json字符，需要转换一下
				obj = new JSONObject(a);
				Logs.d("msg", "走到了 execute 方法 obj.toString():" + obj.toString());
			}
		}

		if (action.equals("getGestureInfo")){
			Logs.d("msg", "走到了 execute 方法");
			Logs.d("msg111", "msg:"+obj.toString());
			String operatype = "";
			String isShowFinger = "";
			String logonInfo = "";
			// logonInfo is read with getString whenever the two checked keys exist, so it must be
			// present too or a JSONException is thrown. If either checked key is missing, all
			// three values stay empty and the gesture screen opens without extras.
			if (obj.has("operatype") && obj.has("isShowFinger") ) {
				operatype = obj.getString("operatype");
				isShowFinger = obj.getString("isShowFinger");
				logonInfo = obj.getString("logonInfo");
			}
			Logs.d("msg2", "operatype:-->" + operatype+"\nisShowFinger:-->"+isShowFinger+"logonInfo-->"+logonInfo);
			getGestureInfo(operatype,isShowFinger,logonInfo);
			return true;
		}  else if (action.equals("openPhoneContacts")) {
			openPhoneContacts();
			return true;
		} else if (action.equals("openPhoneAlbum")) {
			openPhoneAlbum();
			return true;
		}  else if (action.equals("openLocationDialog")) {
			Logs.d("msg", "走到了 openLocationDialog 方法");
			String lat = "";
			String lon = "";
			String brchName = "";
			// Empty coordinates and name are passed on when any of the three keys is missing.
			if (obj.has("posx") && obj.has("posy") && obj.has("brchName") ) {
				Logs.d("msg", "走到了 openLocationDialog2 方法"+"posX:"+lat+"-->posY:"+lon);
				lat = obj.getString("posx");
				lon = obj.getString("posy");
				brchName = obj.getString("brchName");
			}
			Logs.d("msg", "走到了 openLocationDialog3 方法"+"posX:"+lat+"-->posY:"+lon);
			openLocationDialog(lat,lon,brchName);
			return true;
		} else if (action.equals("openCityList")) {
			openCityList();
			return true;
		} else if (action.equals("showLoading")) {
			showView();
			return true;
		} else if (action.equals("hideLoading")) {
			closeView();
			return true;
		} else if (action.equals("getCustomInfo")) {
			// Returns fixed values: the install path and server URL point at the bundled assets,
			// while the session id and device id are empty.
			JSONObject info = new JSONObject();
			info.put("sessionId","");
			info.put("installPath","file:///android_asset");
			info.put("ServerURL","file:///android_asset/");
			info.put("did","");
			echo(info);
			return true;
		} else if (action.equals("getphoneModel")) {
		    //获取设备 型号
			JSONObject info = new JSONObject();
			info.put("phoneModel",android.os.Build.MODEL);
			echo(info);
			return true;
		}else if (action.equals("getMacAddress")) {
			//获取设备 Mac 地址
			Logs.d("msg1", "走进了getMacAddress:");
			JSONObject info = new JSONObject();
			// getMac runs a shell read on each call, and the log line below calls it a second
			// time.
			info.put("macAddress",getMac());
			echo(info);
			Logs.d("msg1", "根据Wifi信息获取本地Mac：macAddress:" + getMac());
			return true;
		}
		else if (action.equals("openFinanceCalculator")) {
			Logs.d("msg", "走到了 openFinanceCalculator 方法");
			openFinanceCalculator();
			return true;
		} else if (action.equals("showAlertDialog")) {
			String alertMsg = "";
			Logs.d("msg", "走到了 showAlertDialog 方法");
			if (obj.has("alertMsg") ) {
				alertMsg =obj.getString("alertMsg");
			}
			// Activity 已结束或已销毁时不弹窗
			if(!isFinish(cordova.getActivity())){
				showAlertDialog(alertMsg);
			}
			return true;
		} else if (action.equals("sendPhone")) {
			Logs.d("msg", "走到了 sendPhone 方法");
			// Kept in a field because the permission callback dials later, after the user answers
			// the request.
			phoneNumber = obj.getString("phoneNumber");
			// Without the permission, dialing is deferred to applyPermission, whose success
			// callback dials.
			if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				applyPermission();
			}else{
				callPhone();
			}

			return true;
		} else if (action.equals("encryptData")) {
			Logs.d("msg", "走到了 encryptData 方法");
			Logs.d("msg", "加密前encryptData:-->obj:" + obj.toString());
			// The whole parsed object is serialized again and encrypted, and the result is echoed
			// as a string.
			encryptData(obj.toString());
			return true;
		}else if (action.equals("shareToWechat")) {
			Logs.d("msg", "走到了 shareoWechat 方法");
			// All four keys must be present, otherwise nothing is shown. The icon URL sent is
			// fixed, and webpageUrl is appended to a fixed base.
			if (obj.has("imageUrl") && obj.has("shareDescription") && obj.has("title") &&  obj.has("webpageUrl")) {
				String shareDescription = obj.getString("shareDescription");
				String title = obj.getString("title");
				String url ="http://mbank.example:18000/mbank2Active/"+obj.getString("webpageUrl");
				String wechatIconUrl ="http://mbank.example:18000/mbank2Active/www/newMbank/img/logo_weixin.png";
				int imageId = R.drawable.icon;
				Logs.d("msg", "走到了 shareoWechat 方法 imageUrl:" + wechatIconUrl +"---shareDescription："+shareDescription+"----title:"+title+"---webpageUrl:"+url);
				shareToWechat( title, shareDescription, url,wechatIconUrl,imageId);
			}
			return true;
		}
		// Returning false tells Cordova the action is unknown, which it reports to the page as an
		// error.
		return false;
	}

	/**
	 * Initializes the sharing singleton once with the activity, then builds a new popup on each
	 * call. The first icon shares with the drawable imageId and an empty string; the second shares
	 * with the icon URL. The popup background is made fully transparent and shown at the bottom
	 * center of the web view.
	 */
	private void shareToWechat(final String title, final String dis, final String url, final String wechatIconUrl, final int imageId) {
		if (mWechatInstance == null) {
			mWechatInstance = ShareToWechat.getInstance();
			mWechatInstance.init(cordova.getActivity());
		}
		mSharePopWindow = new WechatPopupWindow(cordova.getActivity(), new PopItemClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_wechat:
						mWechatInstance.ShareToSceneSession(cordova.getActivity(),  title, dis, url, "",imageId);
						Logs.d("msg", "走到了分享到好友 方法");
						break;
					case R.id.iv_wechat_frient:
						mWechatInstance.ShareToTimelineForNew(cordova.getActivity(),  title, dis, url,wechatIconUrl);
						Logs.d("msg", "走到了分享到朋友圈 方法");
						break;
				}
			}
		});
		mSharePopWindow.getBackground().setAlpha(0);
		mSharePopWindow.showAtLocation(webView.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 跳转到手势密码页面
	 */
	public void getGestureInfo(String operatype,String isShowFinger,String logonInfo) {
		// Extras are added only when operatype is non-empty. The screen's result comes back under
		// RESULT_GESTURE.
		Logs.d("msg", "走到了getGestureInfo scanl方法");
		Intent intent = new Intent(cordova.getActivity(), GestureActivity.class);
		if(!"".equals(operatype)) {
			intent.putExtra("operatype", operatype);
			intent.putExtra("isShowFinger",isShowFinger);
			intent.putExtra("logonInfo",logonInfo);
		}
		cordova.startActivityForResult(this, intent, RESULT_GESTURE);
	}

	/**
	 * The chosen cityName and cityId return under RESULT_CITY_NAME.
	 */
	private void openCityList() {
		Logs.d("msg", "openCityList scanl方法");
		Intent intent = new Intent(cordova.getActivity(), CityListActivity.class);
		cordova.startActivityForResult(this, intent, RESULT_CITY_NAME);
	}

	/**
	 * onActivityResult has no case for CALCULATOR_RESULT, so nothing is echoed when this screen
	 * returns.
	 */
	private void openFinanceCalculator() {
		Logs.d("msg", "openFinanceCalculator方法");
		Intent intent = new Intent(cordova.getActivity(), CalculatorActivity.class);
		cordova.startActivityForResult(this, intent, CALCULATOR_RESULT);
	}

	/**
	 * 打开手机通讯录联系人
	 */
	private void openPhoneContacts() {
		Logs.d(TAG, "走到了openPhoneContacts scanl方法");
		// 跳转到联系人界面
		Intent intent = new Intent();
		// Picking from the contacts URI returns the chosen contact's URI, which is read under
		// PICK_CONTACT.
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		cordova.startActivityForResult(this, intent, PICK_CONTACT);
	}

	/**
	 * 打开手机相册
	 */
	private void openPhoneAlbum() {
		Logs.d("msg", "走到了openPhoneAlbum scanl方法");
		// The chosen image's content URI comes back under RESULT_LOAD_IMAGE.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		cordova.startActivityForResult(this, i, RESULT_LOAD_IMAGE);
	}

	private String longitude;
	private String latitude;
	/**
	 * Receives the location fetched by weiZhiUtils.GetJingWeiDu. Message 0 carries latitude and
	 * longitude strings in its bundle, which go into the two fields above. Other what values are
	 * ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					latitude = msg.getData().getString("latitude");
					longitude = msg.getData().getString("longitude");
			}
		}
	};

	/**
	 * Rebuilt on each openLocationDialog call.
	 */
	private LocationDialog.Builder builder = null;

	public void openLocationDialog(final String lat, final String lon, final String brchName) {
		Logs.d("msg", "走到了openLocationDialog scanl方法");
		// The location fetch is started before the dialog opens. The dialog buttons use the
		// coordinates from the page, not the fetched ones.
		weiZhiUtils.GetJingWeiDu(cordova.getActivity(), handler);

		builder = new LocationDialog.Builder(cordova.getActivity());
		// Each button opens one map app with the branch name as its label, then dismisses the
		// dialog.
		builder.setbaiduButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				skipToBaiduMap(lat,lon,brchName);
				dialog.dismiss();
			}
		}).setgaodeButton(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				skipToAmap(lat,lon,brchName, cordova.getActivity());
				dialog.dismiss();

			}
		}).create().show();
	}

	/**
	 *  由于百度坐标和高德坐标不一样，需要转化
	 */
	private void skipToBaiduMap(String lat, String lon, String brchName) {
		//要跳转到 百度地图的坐标，y代表的是坐标的纬度，x代表的就是坐标的经度。
		//经纬度差值

		double dlatitude = 0.006;
		// Offsets are added before the URI is built. For lat "30.0" and lon "120.0" the target
		// becomes 30.006,120.0065. Double.valueOf throws NumberFormatException on text that is not
		// a number.
		double dlongitude = 0.0065;
		String doublex = String.valueOf(Double.valueOf(lon) + dlongitude);
		String doubley = String.valueOf(Double.valueOf(lat) + dlatitude);
		Logs.d("msg", "走到了skipToBaiduMap 方法");

		try {
			if (isAvilible("com.baidu.BaiduMap")) {//传入指定应用包名
				Logs.d("msgGasStation", "百度地图客户端已经安装");
				// Intent.getIntent parses an intent: URI whose fragment names the scheme and
				// package. A URISyntaxException is only logged.
				Intent intent = Intent.getIntent("intent://map/marker?location=" + doubley + "," + doublex + "" + "&title=" + brchName + ""
						+ "&content =" + brchName + "&src=" + brchName + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				cordova.getActivity().startActivity(intent);//启动该页面即可

			} else {
				Logs.d("msgGasStation", "您还没有安装百度地图客户端");
				Toast.makeText(cordova.getActivity(), "您还没有安装百度地图客户端", Toast.LENGTH_LONG).show();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 直接跳转到高德地图的步骤 1.检测设备是否安装了高德地图 2.查找已安装的高德APP信息 3.通过intent的ACTION_VIEW调起地图
	 */
	private void skipToAmap(String lat, String lon, String des, final Activity activity) {
		// Coordinates pass through unchanged, and des serves as both the source name and the place
		// name.
		if (isAvilible("com.autonavi.minimap")) {//传入指定应用包名
			Logs.d("msg", "走到了skipToAmap 方法");
			Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://viewMap?sourceApplication="
					+ des + "&poiname=" + des + "&lat=" + lat + "&lon=" + lon + "&dev=0"));
			// setPackage restricts resolution to the package that was just checked.
			intent.setPackage("com.autonavi.minimap");
			activity.startActivity(intent); // 启动调用
		} else {// 系统未安装高德地图
			Logs.d("msgGasStation", "没有安装高德地图客户端");
			Toast.makeText(cordova.getActivity(), "您还没有安装高德地图客户端", Toast.LENGTH_LONG).show();

		}
	}

	// 图片采用动画效果显示
	@SuppressWarnings("deprecation")
	public void showView() {
		// Builds a fresh full-screen layout with a centered animated image on each call, but
		// reuses a single Dialog so closeView can dismiss whichever one is showing.
		Display display = cordova.getActivity().getWindowManager().getDefaultDisplay();

		RelativeLayout rl = new RelativeLayout(cordova.getActivity());
		rl.setMinimumHeight(display.getHeight());
		rl.setMinimumWidth(display.getWidth());
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView iv_loading = new ImageView(cordova.getActivity().getApplicationContext());
		iv_loading.setImageResource(R.drawable.loading_list);
		// The cast requires loading_list to be an animation-list drawable; start runs its frames.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
		animationDrawable.start();
		rl.addView(iv_loading, rl_params);
		rl.setBackgroundColor(cordova.getActivity().getResources().getColor(R.color.halftransparent));
		// Kept across calls, so a second showLoading replaces the content of the same dialog.
		if (loadingDialog == null){

			loadingDialog = new Dialog(cordova.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		}

		// Copies the activity's fullscreen flag, tested by masking the flags, so the overlay
		// matches the activity's fullscreen state.
		if ((cordova.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
		      loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		loadingDialog.setContentView(rl);
		// Not cancelable, so Back does not close it; only hideLoading does.
		loadingDialog.setCancelable(false);
		loadingDialog.show();

	}

	public void closeView() {
		// Does nothing before the first showLoading. The dialog object is kept for reuse.
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Reused across calls; the title, message and button are set again each time.
	 */
	private CommonAlertDialog.Builder commonBuilder = null;

	public void showAlertDialog(final String message) {
		Logs.d("msg", "走到了 showAlertDialog 方法" + message);
		Logs.d("msg", "走到message:" + message);
		if (commonBuilder == null) {
			commonBuilder = new CommonAlertDialog.Builder(cordova.getActivity());
		}
		commonBuilder.setTitle("提示");
		commonBuilder.setMessage(message);

		commonBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Reads and trims the first line of the wlan0 address file through a shell cat. If nothing is
	 * read or an IOException occurs, it falls back to getDeviceId on the application context.
	 */
	public static String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// The loop stops at the first non-null line or at the end of the stream.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// 读不到 Mac 时改用设备标识
		if(StringTools.isEmpty(macSerial)){
			macSerial = getDeviceId(MyApplication.APP_CONTEXT);
		}
		return macSerial;
	}
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getDeviceId(Context context) {
		String device_id = "";
		if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				device_id = tm.getDeviceId();
			}
		}
		if (TextUtils.isEmpty(device_id)) {
			device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return device_id;
	}

	/**
	 * 检查是否已有指定的权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		// Below API 16 this returns true without checking; from 16 on, ActivityCompat is asked.
		// For example, SDK 15 gives true.
		return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ||
				ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void encryptData(String json) {
		Logs.d("msg", "加密前encryptData:-->json:" + json);
		// A new key from CryptoUtil.genRandomKey is passed on each call, and only the encrypted
		// string is echoed.
		String encryptString = CryptoUtil.encryptData(cordova.getActivity().getApplication(), json, CryptoUtil.genRandomKey());
		Logs.d("msg", "加密后encryptData:-->encryptString:" + encryptString);
		echo(encryptString);
	}

	/**
	 * 检测该包名所对应的应用是否存在
	 */
	private boolean isAvilible(String packageName) {
		// Lists every installed package and checks for an exact name match. An empty or null list
		// yields false.
		final PackageManager packageManager = MyApplication.APP_CONTEXT.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从packageInfos中将包名字逐一取出，压入packageNames中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}

	protected String phoneNumber = "";
	protected String sendStr = "";

	/**
	 * Removes "+86" anywhere in the string, then each separator character in turn. For example,
	 * "+86-138-0000" becomes "-138-0000" and then "1380000". Spaces, digits and letters are kept.
	 */
	public String formatTelNumber( String number){
		if(number.contains("+86")){
			number = number.replace("+86","");
		}
		if(number.contains("+")){
			number = number.replace("+","");
		}
		if(number.contains("-")){
			number =  number.replace("-","");
		}
		if(number.contains(")")){
			number = number.replace(")","");
		}
		if(number.contains("(")){
			number =  number.replace("(","");
		}
		if(number.contains("*")){
			number =  number.replace("*","");
		}
		if(number.contains("#")){
			number =  number.replace("#","");
		}
		if(number.contains(".")){
			number =  number.replace(".","");
		}
		if(number.contains(";")){
			number =  number.replace(";","");
		}
		if(number.contains("/")){
			number =  number.replace("/","");
		}
		if(number.contains(",")){
			number =  number.replace(",","");
		}
		return number;
	}

	public void callPhone() {
		Logs.d("msg", "走到了 sendPhone 方法" + " phoneNumber:" + phoneNumber);
		// Dials directly with a tel: URI, using the stored phoneNumber without formatting.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		// A toast is shown when the permission is missing, and the call intent is still started
		// afterwards.
		if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(cordova.getActivity(), "您需要先去设置里面开启打电话权限", Toast.LENGTH_LONG).show();
		}
		cordova.getActivity().startActivity(intent);
	}

	public void applyPermission() {
		// Requests CALL_PHONE under REQUEST_CODE_PERMISSION. The rationale dialog resumes the
		// request, and the outcome arrives in permissionListener.
		AndPermission.with(cordova.getActivity())
				.requestCode(MyApplication.REQUEST_CODE_PERMISSION)
				.permission(Manifest.permission.CALL_PHONE)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						// 这里的对话框可以自定义，只要调用rationale的resume()就可以继续申请。
						AndPermission.rationaleDialog(cordova.getActivity(), rationale).show();
					}

				})
				.callback(permissionListener)
				.start();
	}

	/**
	 * 拨打电话权限申请结果回调
	 */
	private PermissionListener permissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			Logs.d("msg", "走到了 applyPermission 的PermissionListener onSucceed方法-->requestCode:" + requestCode);
			// Only REQUEST_CODE_PERMISSION is acted on; it dials the number saved by sendPhone.
			switch (requestCode) {
				case MyApplication.REQUEST_CODE_PERMISSION: {
					Toast.makeText(cordova.getActivity(), "权限申请成功！", Toast.LENGTH_SHORT).show();
					callPhone();
				}
				break;
				default: {
					break;
				}
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// On denial a toast is shown. If the denial is permanent, a dialog leading to settings
			// opens under REQUEST_CODE_SETTING.
			Logs.d("msg", "走到了 applyPermission 的PermissionListener onFailed方法-->requestCode:" + requestCode);
			switch (requestCode) {
				case MyApplication.REQUEST_CODE_PERMISSION: {
					Toast.makeText(cordova.getActivity(), "权限申请失败！", Toast.LENGTH_SHORT).show();
				}
				break;
				default: {
					break;
				}
			}

			// 用户勾选了不再提示，那就提示他如果想使用权限手动去开启吧。
			// 只要有一个没有允许，下面的方法都返回true。

			// setTitle: 是对话框标题。
			// setMessage：是个对话框的内容。
			// setPositiveButton：是肯定按钮。
			if (AndPermission.hasAlwaysDeniedPermission(cordova.getActivity(), deniedPermissions)) {
				AndPermission.defaultSettingDialog(cordova.getActivity(),MyApplication.REQUEST_CODE_SETTING)
						.setTitle("权限申请失败")
						.setMessage("拨打电话功能需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则该功能无法正常使用！")
						.setPositiveButton("好，去设置")
						.show();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so a cancelled screen sends no callback to the page.
		super.onActivityResult(requestCode, resultCode, intent);
		Logs.d("msg", "resultCode:-->" + resultCode);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PICK_CONTACT: {
					if (resultCode == Activity.RESULT_OK) {
						Logs.d(TAG, "获取手机通讯录联系人信息");
						// A fresh list is made for each pick. These fields are shared with the
						// number-selection dialog below.
						phoneNumberList = new ArrayList<String>();
						// A contact with no number must not get the number of an earlier pick.
						userNumber = "";
						ContentResolver contentResolver = cordova.getActivity().getContentResolver();
						Uri contactData = intent.getData();
						try {

							// The picked contact URI gives the name and _ID, and numbers are then
							// looked up in the phone table by CONTACT_ID. A failure anywhere
							// resets name and number and sends no callback.
							Cursor cursor = contentResolver.query(contactData, null, null, null, null);
							cursor.moveToFirst();
							//获取联系人姓名
							userName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
							Logs.e(TAG, "userName:-->" + userName);

							//获取联系人id
							String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
							cursor.close();
							//查询号码
							Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
									null,
									null);

							// Each number is trimmed and its spaces removed. formatTelNumber is
							// applied only to the number finally returned.
							while (phone.moveToNext()) {
								userNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								if (userNumber == null || userNumber.equals("")) {
									userNumber = "";
								}
								if (userName == null || userName.equals("")) {
									userName = "";
								}

								userNumber = userNumber.trim().replace(" ", "");
								phoneNumberList.add(userNumber);
							}
							phone.close();

                              /*
								数组phoneNumberList存放取出的的手机号
								---------------------------
								如果手机号有多个的话，那么应该提示给用户弹出窗口以供用户进行选择使用哪个手机号
                              */
							if (phoneNumberList != null && phoneNumberList.size() > 1) {
								final String[] numbers = new String[phoneNumberList.size()];
								int i = 0;
								for (String str : phoneNumberList) {
									numbers[i] = str;
									i++;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
								builder.setTitle("请选择手机号");
								builder.setItems(numbers, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String selected = phoneNumberList.get(which);
										selected = formatTelNumber(selected);
										Logs.d(TAG, "userName:-->" + userName + "---selected:-->" + selected);
										userNumber = selected;
										try {
											echo(new JSONObject().put("userName", userName).put("userNumber", userNumber));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
								// The page is answered once a number is chosen in the dialog.
								return;
							} else if (phoneNumberList.size() == 1) {

								// A single number is formatted here. With no numbers, userNumber
								// stays empty and only the name is echoed.
								userNumber = formatTelNumber(userNumber);
								Logs.d(TAG, "userName:-->" + userName + "---userNumber:-->" + userNumber);
							}
							JSONObject jsonInfo = new JSONObject();
							jsonInfo.put("userName", userName);
							jsonInfo.put("userNumber", userNumber);
							Logs.d(TAG, "jsonInfo userName:-->" + userName + "--- jsonInfo userNumber:-->" + userNumber);
							echo(jsonInfo);

						} catch (Exception e) {
							userNumber = "";
							userName = "";
							e.printStackTrace();
						}


					}
				}
				break;
				// Echoes the content URI of the picked image as a string.
				case RESULT_LOAD_IMAGE: {
					// 相册选中的图片
					echo(intent.getData().toString());
				}
				break;
				case RESULT_GESTURE: {
					//手势密码的设置结果
					String gesturePassword = intent.getStringExtra("gesturePwd");
					//绑定设备处理
					String macAddress = intent.getStringExtra("macAddress");
					String switchLoginMode = intent.getStringExtra("switchLoginMode");
					String errorOverrun = intent.getStringExtra("errorOverrun");
					Logs.d("msg", "onActivityResult:macAddress:-->" + macAddress);
					Logs.d("msg", "onActivityResult:gesturePassword received:-->" + (gesturePassword != null));
					Logs.d("msg", "onActivityResult:switchLoginMode:-->" + switchLoginMode);
					Logs.d("msg", "onActivityResult:errorOverrun:-->" + errorOverrun);
					// This local obj hides the field. JSONObject.put with a null value leaves the
					// key out, so extras the gesture screen did not set are absent from the reply.
					JSONObject obj = new JSONObject();
					try {
						obj.put("macAddress", macAddress);
						obj.put("gesturePwd", gesturePassword);
						obj.put("switchLoginMode", switchLoginMode);
						obj.put("errorOverrun", errorOverrun);
						echo(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case RESULT_CITY_NAME: {

					// Missing extras are left out of the reply in the same way.
					String cityName = intent.getStringExtra("cityName");
					String cityId = intent.getStringExtra("cityId");
					Logs.d("msg", "选择的城市为111：" + cityName);
					JSONObject info = new JSONObject();
					try {
						info.put("cityName", cityName);
						info.put("cityId", cityId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					echo(info);
				}
				break;

			}
		}
	}

	/**
	 * Cordova delivers success once per callback unless it is told to keep the callback, so each
	 * execute call gets one answer.
	 */
	private void echo(JSONObject data) {
		mCallbackContext.success(data);
	}

	private void echo(String data) {
		mCallbackContext.success(data);
	}

	/**
	 * 判断当前的Activity是否已经finish或已经destroy
	 */
	@SuppressWarnings("deprecation")
	private static boolean isFinish(Context context) {
		// The context must be an Activity for the cast. isDestroyed exists only from API 17, so
		// older systems check isFinishing alone.
		if (((Activity) context).isFinishing()) {
			return true;
		} else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && ((Activity) context).isDestroyed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shared between onActivityResult and the number-picking dialog, which reads them after
	 * onActivityResult has returned.
	 */
	private String userName;
	private String userNumber;
	private ArrayList<String> phoneNumberList = null;
}
