// Stand-in for the ad SDK's AdUtils: its log line.
package com.talrira.fsadsdk.advertising.utils;

import android.util.Log;

public class AdUtils {
	public static void log(String message) {
		Log.d("FSAdSdk", message);
	}
}
