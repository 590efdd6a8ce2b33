/*
 * Fills one JSONObject at construction with package name, app version, SDK level, model and
 * language. getInfo returns that same object, not a copy.
 */
package com.zaldeto.crosspromotion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A few facts of the device and the app, sent with the data requests.
 */
public class DeviceInfo {

	private final JSONObject info = new JSONObject();

	public DeviceInfo(Context ctx) {
		try {
			info.put("package", ctx.getPackageName());
			// A missing package drops only the version key. The later keys are still put.
			try {
				info.put("version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException ex) {
				CpLog.logException("ZYCrossPromotion", "No package info.", ex);
			}
			info.put("sdk", Build.VERSION.SDK_INT);
			info.put("model", Build.MODEL);
			info.put("language", Locale.getDefault().getLanguage());
		} catch (JSONException ex) {
			CpLog.logException("ZYCrossPromotion", "Device info error.", ex);
		}
	}

	public JSONObject getInfo() {
		return info;
	}
}
