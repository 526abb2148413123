/*
 * Reads and writes the account library's string settings in one private SharedPreferences file.
 * setValue commits synchronously, so a value can be read as soon as setValue returns. The readers
 * fall back to the given default when the key is missing.
 */
package com.talrira.fssdk.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string values in the application's shared preferences.
 */
public class Utils {
	public static final String PREFERENCES = "fssdk_account";

	/**
	 * Address of the account server, set by the host; DEFAULT_SERVER_ADDRESS when none is set.
	 */
	public static final String SERVER_ADDRESS = "server_address";
	public static final String DEFAULT_SERVER_ADDRESS = "https://accounts.talrira.example/";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void setValue(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getValueString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Reads a value stored as text by setValue, e.g. "1"; defaultValue when it is missing or not a number.
	 */
	public static int getValueInt(Context context, String key, int defaultValue) {
		try {
			// A missing key yields "", which parseInt rejects, so both a missing and a non-numeric
			// value give defaultValue, while "42" gives 42.
			return Integer.parseInt(getValueString(context, key, ""));
		}
		catch (NumberFormatException err) {
			return defaultValue;
		}
	}
}
