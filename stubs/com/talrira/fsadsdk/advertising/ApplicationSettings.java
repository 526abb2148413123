// Stand-in for the ad SDK's ApplicationSettings: the settings the ad server gives the app, kept in
// the app's SharedPreferences file "fsadsdk_settings" (the host or a test writes them there).
package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationSettings {
	public static final String PREFERENCES = "fsadsdk_settings";

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getValueInt(Context context, String key, int defaultValue) {
		return settings(context).getInt(key, defaultValue);
	}

	public static String getValueString(Context context, String key, String defaultValue) {
		return settings(context).getString(key, defaultValue);
	}
}
