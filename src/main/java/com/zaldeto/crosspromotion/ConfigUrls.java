/*
 * init stores the base url once. Each getter appends a fixed path at call time: exit.json and
 * pop.json add the url-encoded device info as the info query, while moregame.html and click add
 * nothing.
 */
package com.zaldeto.crosspromotion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.net.Uri;

/**
 * The server's urls. The base url is the host app's manifest meta-data
 * SERVER_URL_KEY.
 */
public class ConfigUrls {

	public static final String SERVER_URL_KEY = "com.zaldeto.crosspromotion.SERVER_URL";

	private static String deviceInfo = "";

	private static String serverUrl;

	/**
	 * Affects only urls built afterwards, because the getters read the field on each call.
	 */
	public static void setDeviceInfo(String info) {
		deviceInfo = info;
	}

	public static void init(Context ctx) {
		try {
			Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A missing bundle or key leaves serverUrl null. That case is only logged, and nothing
			// is thrown.
			serverUrl = metaData == null ? null : metaData.getString(SERVER_URL_KEY);
		} catch (PackageManager.NameNotFoundException ex) {
			serverUrl = null;
		}
		if (serverUrl == null) {
			CpLog.error("ZYCrossPromotion", "No meta-data " + SERVER_URL_KEY + " in the manifest.");
		}
	}

	public static String getExitDataUrl() {
		return serverUrl + "/exit.json?info=" + Uri.encode(deviceInfo);
	}

	public static String getPopDataUrl() {
		return serverUrl + "/pop.json?info=" + Uri.encode(deviceInfo);
	}

	public static String getMoreGameUrl() {
		return serverUrl + "/moregame.html";
	}

	public static String getClickUrl() {
		return serverUrl + "/click";
	}
}
