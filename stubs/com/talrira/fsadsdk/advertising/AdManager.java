// Stand-in for the ad SDK's AdManager (an ad service, not rebuilt): it keeps the configuration and
// providers it is given and plays their ads as plain placeholders.
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

public class AdManager {
	public static final String PREFERENCES = "fsadsdk_prefs";

	private final Activity mActivity;
	private final RelativeLayout mLayout;
	private final LinkListener mLinkListener;
	private final IFSAdSdkListener mListener;

	public AdManager(Activity activity, RelativeLayout layout, LinkListener linkListener, IFSAdSdkListener listener) {
		mActivity = activity;
		mLayout = layout;
		mLinkListener = linkListener;
		mListener = listener;
	}

	public Activity getActivity() {
		return mActivity;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getPrefValueInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static String getPrefValueString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}
}
