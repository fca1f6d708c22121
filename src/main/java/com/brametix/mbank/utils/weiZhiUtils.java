/*
 * Picks the newest last-known fix among the enabled location providers and posts its coordinates
 * to a Handler. It does not request a new fix.
 */
package com.brametix.mbank.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

/**
 * 位置工具：取设备最近一次的经纬度
 */
public class weiZhiUtils {

	/**
	 * 把最近一次定位的经纬度发给 handler（what 为 0，data 中 latitude、longitude）；没有位置或没有权限时不发送
	 */
	public static void GetJingWeiDu(Context context, Handler handler) {
		// The method stops here only when both checks fail, so either the fine or the coarse
		// permission is enough to go on.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Logs.d("msg", "没有定位权限");
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(true) lists only enabled providers, and their cached fixes may be old or
		// null.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// The strictly newest fix by getTime wins. On equal times, the provider listed first
			// keeps it.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best == null) {
			Logs.d("msg", "没有获取到位置");
			return;
		}
		Bundle data = new Bundle();
		// The coordinates are sent as strings, so receivers read them with getString and parse
		// them themselves.
		data.putString("latitude", String.valueOf(best.getLatitude()));
		data.putString("longitude", String.valueOf(best.getLongitude()));
		// obtainMessage(0) sets what to 0 and targets this handler. sendMessage only queues it, so
		// the receiver runs later on the handler's thread, not inside this call.
		Message msg = handler.obtainMessage(0);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
