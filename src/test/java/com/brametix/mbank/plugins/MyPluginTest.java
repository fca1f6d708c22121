/*
 * Tests the Cordova plugin registered as MyPlugin inside a real MainActivity under Robolectric.
 * setUp takes the plugin manager out of the activity's private appView. Each test then calls an
 * action either through that manager (exec, which drains the main looper afterwards) or straight
 * on the plugin (call, which keeps the last PluginResult in res). Actions that open another screen
 * are checked by popping the recorded startActivityForResult intent and feeding a result back,
 * after which res holds the reply. Dialogs, toasts, popups and started intents are all read from
 * Robolectric's shadows.
 */
package com.brametix.mbank.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.TestEnv;
import com.brametix.mbank.activity.CalculatorActivity;
import com.brametix.mbank.activity.CityListActivity;
import com.brametix.mbank.activity.GestureActivity;
import com.brametix.mbank.activity.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.yanzhenjie.permission.PermissionActivity;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class MyPluginTest {
	private Activity activity;
	private PluginManager manager;
	private CordovaPlugin plugin;
	/**
	 * The last result sent through call's callback. It is not cleared between calls, so a test
	 * that must see no reply sets it to null first.
	 */
	private PluginResult res;

	/**
	 * Registered at the contacts authority by openPhoneContacts. Paths starting with /contacts
	 * give one contact with _id 7. Any other query gives one data1 row per entry of numbers, and
	 * only when the selection ends with "= 7", so numbers must be set to a non-null array before
	 * each call.
	 */
	public static class Contacts extends ContentProvider {
		static String[] numbers;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
				c.addRow(new Object[]{"7", "张三"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[]{"data1"});
			for (String n : numbers) {
				if (sel.endsWith("= 7")) c.addRow(new Object[]{n});
			}
			return c;
		}

		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// appView is private to CordovaActivity, so it is read by reflection; f.get needs the
		// built activity to be a CordovaActivity.
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		manager = ((CordovaWebView) f.get(activity)).getPluginManager();
		plugin = manager.getPlugin("MyPlugin");
	}

	/**
	 * Goes through PluginManager with callback id "cb". The argument array holds the JSON text as
	 * one quoted string, so {} becomes ["{}"]. The looper is drained so that posted UI work has
	 * run before the asserts.
	 */
	private void exec(String action, String json) {
		manager.exec("MyPlugin", action, "cb", "[" + JSONObject.quote(json) + "]");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls execute directly with a CallbackContext whose sendPluginResult only stores the reply,
	 * so results land in res instead of the null web view. The returned res belongs to this call
	 * only when the action replies before execute returns; otherwise it is whatever an earlier
	 * reply left.
	 */
	private PluginResult call(String action, String json) throws Exception {
		plugin.execute(action, new JSONArray("[" + JSONObject.quote(json) + "]"), new CallbackContext("cb", null) {
			@Override
			public void sendPluginResult(PluginResult r) {
				res = r;
			}
		});
		return res;
	}

	private JSONObject json(String action) throws Exception {
		return new JSONObject(call(action, "{}").getMessage());
	}

	/**
	 * Pops the next recorded startActivityForResult and checks its target class. If none was
	 * recorded, r is null and reading its intent throws.
	 */
	private IntentForResult started(Class<?> c) {
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/**
	 * Delivers RESULT_OK with data for that intent to the activity, then parses the reply, which
	 * must have reached res while the result was handled.
	 */
	private JSONObject back(IntentForResult r, Intent data) throws Exception {
		shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, data);
		return new JSONObject(res.getMessage());
	}

	/**
	 * Adds a package to the shadow package manager so lookups by name find it; the signatures are
	 * what a signature check will read.
	 */
	private void install(String name, Signature... signatures) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		p.signatures = signatures;
		shadowOf(activity.getPackageManager()).installPackage(p);
	}

	/**
	 * Clicks a view in the most recent dialog and returns that dialog so callers can check whether
	 * it closed.
	 */
	private Dialog click(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		return d;
	}

	@Test
	public void getGestureInfo() throws Exception {
		// The three input fields must come through as extras on the gesture screen's intent, and
		// the four result extras must come back as JSON. The exact string also fixes key order,
		// which Android's org.json keeps in insertion order.
		call("getGestureInfo", "{\"operatype\":\"2\",\"isShowFinger\":\"1\",\"logonInfo\":\"13800138000\"}");
		IntentForResult r = started(GestureActivity.class);
		assertEquals("2", r.intent.getStringExtra("operatype"));
		assertEquals("1", r.intent.getStringExtra("isShowFinger"));
		assertEquals("13800138000", r.intent.getStringExtra("logonInfo"));
		assertEquals("{\"macAddress\":\"m1\",\"gesturePwd\":\"p1\",\"switchLoginMode\":\"0\",\"errorOverrun\":\"1\"}",
				back(r, new Intent().putExtra("macAddress", "m1").putExtra("gesturePwd", "p1")
						.putExtra("switchLoginMode", "0").putExtra("errorOverrun", "1")).toString());
	}

	@Test
	public void openCityList() throws Exception {
		call("openCityList", "{}");
		JSONObject o = back(started(CityListActivity.class), new Intent().putExtra("cityName", "杭州").putExtra("cityId", "330100"));
		assertEquals("{\"cityName\":\"杭州\",\"cityId\":\"330100\"}", o.toString());
	}

	@Test
	public void openFinanceCalculator() {
		exec("openFinanceCalculator", "{}");
		started(CalculatorActivity.class);
	}

	@Test
	public void openPhoneContacts() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// One number: the spaces, the +86 prefix and the dashes are expected to be stripped,
		// giving 13800138000.
		Contacts.numbers = new String[]{" +86 138-0013-8000 "};
		call("openPhoneContacts", "{}");
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, r.intent.getData());
		Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
		assertEquals("{\"userName\":\"张三\",\"userNumber\":\"13800138000\"}", back(r, picked).toString());
		// Two numbers: no reply is sent when the result arrives, so res stays null. Instead a list
		// dialog shows the numbers with spaces removed but brackets and dashes kept, and picking
		// item 1 replies 02166668888 with those stripped too.
		Contacts.numbers = new String[]{"139 0000 0001", "(021)6666-8888"};
		call("openPhoneContacts", "{}");
		res = null;
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertNull(res);
		assertArrayEquals(new String[]{"13900000001", "(021)6666-8888"},
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("{\"userName\":\"张三\",\"userNumber\":\"02166668888\"}", res.getMessage());
		// No numbers: the reply still names the contact, with an empty userNumber.
		Contacts.numbers = new String[0];
		call("openPhoneContacts", "{}");
		assertEquals("{\"userName\":\"张三\",\"userNumber\":\"\"}",
				back(shadowOf(activity).getNextStartedActivityForResult(), picked).toString());
	}

	@Test
	public void openPhoneAlbum() throws Exception {
		call("openPhoneAlbum", "{}");
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.intent.getData());
		Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5");
		shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(image));
		// The reply is the picked image URI as a plain string message, not JSON.
		assertEquals(image.toString(), res.getStrMessage());
	}

	@Test
	public void openLocationDialog() throws Exception {
		// posx and posy act as latitude and longitude in the map intents below. The simulated fix
		// is a different point, so the two can be told apart.
		String place = "{\"posx\":\"30.5\",\"posy\":\"120.5\",\"brchName\":\"西湖支行\"}";
		Field lat = MyPlugin.class.getDeclaredField("latitude");
		Field lon = MyPlugin.class.getDeclaredField("longitude");
		lat.setAccessible(true);
		lon.setAccessible(true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.25);
		l.setLongitude(120.125);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Without ACCESS_FINE_LOCATION no fix is stored and latitude stays null, yet the dialog
		// still opens. With no map app installed, a choice closes the dialog and shows a toast.
		exec("openLocationDialog", place);
		assertNull(lat.get(plugin));
		assertFalse(click(R.id.ll_gaode).isShowing());
		assertEquals("您还没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		exec("openLocationDialog", place);
		// Once the permission is granted, the fields hold the simulated fix as strings.
		assertEquals("30.25", lat.get(plugin));
		assertEquals("120.125", lon.get(plugin));
		click(R.id.ll_baidu);
		assertEquals("您还没有安装百度地图客户端", ShadowToast.getTextOfLatestToast());
		// Installing both packages lets each choice start its app. The dialog is opened again
		// before each click because a click closes it.
		install("com.autonavi.minimap");
		install("com.baidu.BaiduMap");
		exec("openLocationDialog", place);
		click(R.id.ll_gaode);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", i.getPackage());
		// ll_gaode passes posx and posy unchanged as lat and lon, and uses the branch name for the
		// source, the name and the title.
		assertEquals("androidamap://viewMap?sourceApplication=西湖支行&poiname=西湖支行&lat=30.5&lon=120.5&dev=0", i.getDataString());
		exec("openLocationDialog", place);
		click(R.id.ll_baidu);
		i = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", i.getPackage());
		// ll_baidu moves the point by +0.006 latitude and +0.0065 longitude. The expected text is
		// built from double sums, so its digits are what Double.toString prints for 30.5 + 0.006
		// and 120.5 + 0.0065 rather than a hand-rounded value.
		assertEquals("bdapp://map/marker?location=" + (30.5 + 0.006) + "," + (120.5 + 0.0065)
				+ "&title=西湖支行&content =西湖支行&src=西湖支行", i.getDataString());
	}

	@Test
	public void showAndHideLoading() {
		exec("showLoading", "{}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		exec("hideLoading", "{}");
		assertFalse(d.isShowing());
	}

	@Test
	public void deviceInfo() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The install path is expected to be the web asset root, and macAddress is expected to be
		// the ANDROID_ID set just above.
		assertEquals("file:///android_asset", json("getCustomInfo").getString("installPath"));
		assertEquals(Build.MODEL, json("getphoneModel").getString("phoneModel"));
		assertEquals("a1b2c3", json("getMacAddress").getString("macAddress"));
	}

	@Test
	public void showAlertDialog() {
		exec("showAlertDialog", "{\"alertMsg\":\"余额不足\"}");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) d.findViewById(R.id.tv_alertTitle)).getText().toString());
		assertEquals("余额不足", ((TextView) d.findViewById(R.id.tv_alertMessage)).getText().toString());
		assertFalse(click(R.id.btn_close).isShowing());
	}

	@Test
	public void sendPhone() {
		// Without CALL_PHONE no call is placed and a permission request screen is started instead.
		// After the grant, the same action starts ACTION_CALL with a tel: URI.
		exec("sendPhone", "{\"phoneNumber\":\"95588\"}");
		assertEquals(PermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		exec("sendPhone", "{\"phoneNumber\":\"95588\"}");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:95588", i.getDataString());
	}

	@Test
	public void encryptData() throws Exception {
		String json = "{\"acctNo\":\"6222000011112222\",\"amount\":\"100.00\"}";
		// The output is checked only by round trip. BankServer.decrypt reads it as an RSA-OAEP
		// wrapped AES key, then a 12-byte GCM nonce, then the ciphertext, and it must give back
		// the original JSON.
		assertEquals(json, BankServer.decrypt(call("encryptData", json).getStrMessage()));
	}

	/**
	 * Opens the share popup, taps one target, then polls with a limit of 5000 for the share
	 * intent, which may be started off the main thread. sent is a one-slot array because the
	 * lambda can only capture effectively final locals. The request is rebuilt from the intent's
	 * extras: the relative webpageUrl must come back prefixed with the server base on port 18000,
	 * and thumbData must be non-empty.
	 */
	private SendMessageToWX.Req share(int item) {
		exec("shareToWechat", "{\"imageUrl\":\"a.png\",\"shareDescription\":\"描述\",\"title\":\"标题\",\"webpageUrl\":\"www/s.html\"}");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		PopupWindow pop = app.getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
		assertFalse(pop.isShowing());
		Intent[] sent = new Intent[1];
		assertTrue(TestEnv.idleUntil(() -> (sent[0] = app.getNextStartedActivity()) != null, 5000));
		assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
		SendMessageToWX.Req req = new SendMessageToWX.Req(sent[0].getExtras());
		assertEquals("标题", req.message.title);
		assertEquals("描述", req.message.description);
		assertEquals("http://mbank.example:18000/mbank2Active/www/s.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		return req;
	}

	@Test
	public void shareToWechat() throws Exception {
		// start does nothing when the server already runs, so this only makes sure the HTTP server
		// on port 18000 is up for the share.
		BankServer.start();
		// The package is installed carrying the SDK's own WX_APP_SIGNATURE, read by reflection, so
		// its check of the installed app's signature can pass.
		Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		f.setAccessible(true);
		install("com.tencent.mm", new Signature((String) f.get(null)));
		// iv_wechat must target the chat session scene and iv_wechat_frient the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, share(R.id.iv_wechat).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(R.id.iv_wechat_frient).scene);
	}
}
