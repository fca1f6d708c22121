/*
 * Opens the app's Cordova web view: after CordovaActivity's own setup, it sets the stored
 * isFirstInAPP flag to false and loads launchUrl.
 */
package com.brametix.mbank.activity;

import android.os.Bundle;

import com.brametix.mbank.utils.SPUtil;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova 网页外壳，MyPlugin 由 res/xml/config.xml 注册
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已进入过首页，下次启动不再视为第一次
		SPUtil.putBoolean(this, "isFirstInAPP", false);
		loadUrl(launchUrl);
	}
}
