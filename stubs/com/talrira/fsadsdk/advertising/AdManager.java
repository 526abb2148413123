// Stand-in for the ad SDK's AdManager (an ad service, not rebuilt): it keeps the configuration and
// providers it is given and plays their ads as plain placeholders: a banner, interstitial, video or
// cross-promotion is a text view in the layout it was given (a full-screen one closes on a click, which
// an interstitial first reports as an interaction, or after five seconds); rating and EULA are plain
// dialogs. What only the ad server would know comes from ApplicationSettings ("promotions": promoted
// names, "video_campaigns": video providers that have a campaign, both comma lists;
// "additional_parameters"); without them it answers as with none. The
// device's advertising id is a random UUID made once and kept in the preferences ("advertising_id");
// limit-ad-tracking is the device setting there ("limit_ad_tracking", off unless the host or a test
// sets it). manage counts the starts in the preferences ("startup_count", "start_count_<version code>").
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdManager {
	public static final String PREFERENCES = "fsadsdk_prefs";
	private static final String PLATFORM = "android";
	private static final long FULL_SCREEN_MILLIS = 5000;

	private Activity mActivity;
	private final RelativeLayout mLayout;
	private final LinkListener mLinkListener;
	private final IFSAdSdkListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Map<String, Object> mConfig = new HashMap<String, Object>();
	private final List<String> mBannerProviders = new ArrayList<String>();
	private final List<String> mInterstitialProviders = new ArrayList<String>();
	private final List<InterstitialListener> mInterstitialListeners = new ArrayList<InterstitialListener>();
	private final Map<Integer, List<String>> mVideoProviders = new HashMap<Integer, List<String>>();
	private LinkListener mTalriRaLinkListener;

	private boolean mManaged, mStarted, mPaused, mDestroyed, mAdFree, mVideoAdsEnabled, mPopupsDisabled;
	private boolean mAdsVisible = true;
	private int mInterstitial = 0, mInterstitialShows = 0;
	private boolean mInterstitialLoaded;
	private View mBanner, mDebugWindow, mFullScreen;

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

	private void log(String message) {
		System.out.println("[AdManager] " + message);
	}

	private void set(String name, Object value) {
		mConfig.put(name, value);
		log(name + " " + value);
	}

	private int configInt(String name) {
		Object value = mConfig.get(name);
		return value == null ? 0 : (Integer) value;
	}

	// ----- Configuration, read at manage

	public void inTestMode() { set("inTestMode", true); }
	public void withOverridingProviderString(String value) { set("withOverridingProviderString", value); }
	public void withBaseServerAddress(String value) { set("withBaseServerAddress", value); }
	public void withLogging() { set("withLogging", true); }
	public void withAdvertisingId() { set("withAdvertisingId", true); }
	public void withAnalyticsProvider(int providerId, String url) { set("withAnalyticsProvider", providerId + " " + url); }
	public void withGetRequest() { set("withGetRequest", true); }
	public void withMarketVariation(int variation) { set("withMarketVariation", variation); }
	public void withProviderLimit(int limit) { set("withProviderLimit", limit); }
	public void withTestPackageName(String value) { set("withTestPackageName", value); }
	public void withTuneTracking(String advertiserId, String tuneId) { set("withTuneTracking", advertiserId + " " + tuneId); }
	public void withXAlignment(int value) { set("withXAlignment", value); }
	public void withYAlignment(int value) { set("withYAlignment", value); }
	public void withoutAds() { set("withoutAds", true); updateBanner(); }

	// ----- Providers

	private void addBanner(String name, String ids) {
		mBannerProviders.add(name);
		log("addAdProvider" + name + " " + ids);
		updateBanner();
	}

	public void addAdProviderAdmob(String id) { addBanner("Admob", id); }
	public void addAdProviderFacebook(String id) { addBanner("Facebook", id); }
	public void addAdProviderInMobi(String accountId, String placementId) { addBanner("InMobi", accountId + " " + placementId); }
	public void addAdProviderInneractive(String id) { addBanner("Inneractive", id); }
	public void addAdProviderMillenial(String id) { addBanner("Millenial", id); }
	public void addAdProviderMoPub(String phoneId, String tabletId) { addBanner("MoPub", phoneId + " " + tabletId); }
	public void addAdProviderSmaato(String pubId, String phoneId, String tabletId) { addBanner("Smaato", pubId + " " + phoneId + " " + tabletId); }

	public void addAdProviderTalriRa(LinkListener linkListener) {
		mTalriRaLinkListener = linkListener;
		addBanner("TalriRa", "");
	}

	private void addInterstitial(String name, String ids, InterstitialListener listener) {
		mInterstitialProviders.add(name);
		mInterstitialListeners.add(listener);
		log("addInterstitialProvider" + name + " " + ids);
	}

	public void addInterstitialProviderAdMob(String id, InterstitialListener l) { addInterstitial("AdMob", id, l); }
	public void addInterstitialProviderChartboost(String appId, String appSig, InterstitialListener l) { addInterstitial("Chartboost", appId + " " + appSig, l); }
	public void addInterstitialProviderFacebook(String id, InterstitialListener l) { addInterstitial("Facebook", id, l); }
	public void addInterstitialProviderInMobi(String id, InterstitialListener l) { addInterstitial("InMobi", id, l); }
	public void addInterstitialProviderInneractive(String appId, InterstitialListener l) { addInterstitial("Inneractive", appId, l); }
	public void addInterstitialProviderLeadBolt(String appKey, InterstitialListener l) { addInterstitial("LeadBolt", appKey, l); }
	public void addInterstitialProviderMillennial(String id, InterstitialListener l) { addInterstitial("Millennial", id, l); }
	public void addInterstitialProviderMoPub(String phoneId, String tabletId, InterstitialListener l) { addInterstitial("MoPub", phoneId + " " + tabletId, l); }
	public void addInterstitialProviderSmaato(String pubId, String spaceId, InterstitialListener l) { addInterstitial("Smaato", pubId + " " + spaceId, l); }

	private void addVideo(String name, String ids, int groupId) {
		if (!mVideoProviders.containsKey(groupId)) {
			mVideoProviders.put(groupId, new ArrayList<String>());
		}
		mVideoProviders.get(groupId).add(name);
		log("addVideoAdProvider" + name + " " + ids + " group " + groupId);
	}

	public void addVideoAdProviderAdColony(String clientOptions, String appId, String zoneId, int groupId) { addVideo("AdColony", clientOptions + " " + appId + " " + zoneId, groupId); }
	public void addVideoAdProviderChartboost(String appId, String appSig, int groupId) { addVideo("Chartboost", appId + " " + appSig, groupId); }
	public void addVideoAdProviderNativeX(String appId, int groupId) { addVideo("NativeX", appId, groupId); }
	public void addVideoAdProviderSupersonic(String appKey, int groupId) { addVideo("Supersonic", appKey, groupId); }
	public void addVideoAdProviderUnity(String id, int groupId) { addVideo("Unity", id, groupId); }
	public void addVideoAdProviderVungle(String appId, int groupId) { addVideo("Vungle", appId, groupId); }

	// ----- Start-up

	private int versionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Initialises the SDK with the configuration given so far, counts the start, then tells the listener. */
	public void manage() {
		if (mManaged || mDestroyed) {
			return;
		}
		mManaged = true;
		String versionKey = "start_count_" + versionCode();
		prefs(mActivity).edit()
				.putInt("startup_count", getStartUpCount() + 1)
				.putInt(versionKey, getPrefValueInt(mActivity, versionKey, 0) + 1)
				.apply();
		log("manage: start " + getStartUpCount() + ", providers " + mBannerProviders + " " + mInterstitialProviders + " " + mVideoProviders);
		if (mConfig.containsKey("inTestMode")) {
			mDebugWindow = placeholder("debug " + mConfig, false);
		}
		updateBanner();
		mListener.onFSAdSdkInitialized();
	}

	public int getStartUpCount() {
		return getPrefValueInt(mActivity, "startup_count", 0);
	}

	public int getStartCountWithVersion() {
		return getPrefValueInt(mActivity, "start_count_" + versionCode(), 0);
	}

	public String getState() {
		return mDestroyed ? "destroyed" : mPaused ? "paused" : mManaged ? "managed" : "created";
	}

	// ----- Placeholders

	private View placeholder(String text, boolean fullScreen) {
		TextView view = new TextView(mActivity);
		view.setText(text);
		int size = fullScreen ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT;
		mLayout.addView(view, new RelativeLayout.LayoutParams(size, size));
		log("shows " + text);
		return view;
	}

	private void remove(View view) {
		if (view != null) {
			mLayout.removeView(view);
		}
	}

	/** A full-screen ad closes when the user clicks it (after onClick, when given), or by itself once it
	 *  has had its time. */
	private boolean showFullScreen(final String text, final Runnable onClick, final Runnable onClose) {
		if (mFullScreen != null) {
			return false;
		}
		final View view = placeholder(text, true);
		mFullScreen = view;
		final Runnable close = new Runnable() {
			@Override
			public void run() {
				if (mFullScreen == view) {
					remove(view);
					mFullScreen = null;
					log("closes " + text);
					if (onClose != null) {
						onClose.run();
					}
				}
			}
		};
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.run();
				}
				mHandler.post(close);
			}
		});
		mHandler.postDelayed(close, FULL_SCREEN_MILLIS);
		return true;
	}

	// ----- Banners and ad-free

	public void start() { mStarted = true; log("start"); updateBanner(); }
	public void stop() { mStarted = false; log("stop"); updateBanner(); }
	public void showAds() { mAdsVisible = true; log("showAds"); updateBanner(); }
	public void hideAds() { mAdsVisible = false; log("hideAds"); updateBanner(); }
	public boolean isStarted() { return mStarted; }
	public void enableAdFreeMode() { mAdFree = true; log("enableAdFreeMode"); updateBanner(); }

	public boolean canShowAds() {
		return !mAdFree && !mConfig.containsKey("withoutAds");
	}

	private String bannerProvider() {
		Object wanted = mConfig.get("withOverridingProviderString");
		for (String name : mBannerProviders) {
			if (name.equalsIgnoreCase(String.valueOf(wanted))) {
				return name;
			}
		}
		return mBannerProviders.get(0);
	}

	private void updateBanner() {
		boolean show = mManaged && !mDestroyed && mStarted && mAdsVisible && canShowAds() && !mBannerProviders.isEmpty();
		if (show && mBanner == null) {
			mBanner = placeholder(bannerProvider() + " banner", false);
		} else if (!show && mBanner != null) {
			remove(mBanner);
			mBanner = null;
			log("banner hidden");
		}
	}

	public String getCurrentAdProviderName() {
		return mBanner == null ? "" : bannerProvider();
	}

	// ----- Interstitials: the providers take turns, each showing up to the provider limit

	public void loadInterstitial() {
		if (canShowAds()) loadInterstitialEvenIfAdFree(); else log("loadInterstitial skipped: no ads");
	}

	public void showInterstitial() {
		if (canShowAds()) showInterstitialEvenIfAdFree(); else log("showInterstitial skipped: no ads");
	}

	public void loadInterstitialEvenIfAdFree() {
		if (mInterstitialProviders.isEmpty()) {
			log("loadInterstitial: no interstitial provider");
			return;
		}
		final InterstitialListener listener = mInterstitialListeners.get(mInterstitial);
		log("loadInterstitial " + mInterstitialProviders.get(mInterstitial));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mManaged || mDestroyed) {
					listener.onInterstitialFailed();
				} else if (!mInterstitialLoaded) {
					mInterstitialLoaded = true;
					listener.onInterstitialLoaded();
				}
			}
		});
	}

	public void showInterstitialEvenIfAdFree() {
		if (mInterstitialProviders.isEmpty()) {
			log("showInterstitial: no interstitial provider");
			return;
		}
		final String name = mInterstitialProviders.get(mInterstitial);
		final InterstitialListener listener = mInterstitialListeners.get(mInterstitial);
		log("showInterstitial " + name);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mInterstitialLoaded || !showFullScreen(name + " interstitial", new Runnable() {
					@Override
					public void run() {
						listener.onInterstitialInteract();
					}
				}, new Runnable() {
					@Override
					public void run() {
						listener.onInterstitialDismiss();
					}
				})) {
					listener.onInterstitialFailed();
					return;
				}
				mInterstitialLoaded = false;
				listener.onInterstitialShow();
				if (++mInterstitialShows >= Math.max(1, getProviderShowLimit())) {
					mInterstitialShows = 0;
					mInterstitial = (mInterstitial + 1) % mInterstitialProviders.size();
				}
			}
		});
	}

	public int getProviderShowLimit() {
		return configInt("withProviderLimit");
	}

	// ----- Video ads

	public void enableVideoAds() {
		mVideoAdsEnabled = true;
		log("enableVideoAds");
	}

	private static List<String> list(String commaList) {
		List<String> items = new ArrayList<String>(Arrays.asList(commaList.split(",")));
		items.remove("");
		return items;
	}

	private String videoProvider(int groupId) {
		List<String> campaigns = list(ApplicationSettings.getValueString(mActivity, "video_campaigns", ""));
		List<String> providers = mVideoProviders.get(groupId);
		if (mVideoAdsEnabled && providers != null) {
			for (String name : providers) {
				if (campaigns.contains(name)) {
					return name;
				}
			}
		}
		return null;
	}

	public boolean hasVideoCampaigns(int groupId) {
		return videoProvider(groupId) != null;
	}

	public void showVideoAd(int groupId) {
		if (canShowAds()) showVideoAdEvenIfAdFree(groupId); else log("showVideoAd skipped: no ads");
	}

	public void showVideoAdEvenIfAdFree(int groupId) {
		String name = videoProvider(groupId);
		if (name == null || !showFullScreen(name + " video", null, null)) {
			log("showVideoAd " + groupId + ": no video to show");
		}
	}

	// ----- Promotions and dialogs

	private List<String> promotions() {
		return list(ApplicationSettings.getValueString(mActivity, "promotions", ""));
	}

	public boolean hasPromotions() {
		return !promotions().isEmpty();
	}

	public boolean canShowPromotion() {
		return mManaged && canShowAds() && hasPromotions() && mFullScreen == null;
	}

	public void showCrossPromotion() {
		if (canShowPromotion()) {
			showFullScreen("promotion " + promotions().get(0), null, null);
		} else {
			log("showCrossPromotion: no promotion to show");
		}
	}

	public void disablePopupDialogs() {
		mPopupsDisabled = true;
		log("disablePopupDialogs");
	}

	public void askRating() {
		if (mPopupsDisabled) {
			log("askRating skipped: popup dialogs disabled");
			return;
		}
		log("askRating");
		new AlertDialog.Builder(mActivity).setTitle("Rate this game")
				.setPositiveButton("Rate", (dialog, which) -> mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mActivity.getPackageName()))))
				.setNegativeButton("Later", null).show();
	}

	public void showEula() {
		if (mPopupsDisabled) {
			log("showEula skipped: popup dialogs disabled");
			return;
		}
		log("showEula");
		new AlertDialog.Builder(mActivity).setTitle("End user licence agreement").setPositiveButton("Accept", null).show();
	}

	public void hideDebugWindow() {
		remove(mDebugWindow);
		mDebugWindow = null;
		log("hideDebugWindow");
	}

	public void trackPageView(String pageName) {
		log("trackPageView " + pageName);
	}

	// ----- Queries on the configuration

	public String getBaseAddress() {
		Object value = mConfig.get("withBaseServerAddress");
		return value == null ? "" : (String) value;
	}

	public int getXAlignment() { return configInt("withXAlignment"); }
	public int getYAlignment() { return configInt("withYAlignment"); }

	public String getPlatformName() {
		return PLATFORM;
	}

	public String getAdditionalParameters() {
		return ApplicationSettings.getValueString(mActivity, "additional_parameters", "");
	}

	public String getAdvertisingId() {
		if (!mConfig.containsKey("withAdvertisingId")) {
			return "";
		}
		String id = getPrefValueString(mActivity, "advertising_id", "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs(mActivity).edit().putString("advertising_id", id).commit();
		}
		return id;
	}

	public boolean isLimitAdTrackingEnabled() {
		return mConfig.containsKey("withAdvertisingId") && getPrefValueInt(mActivity, "limit_ad_tracking", 0) == 1;
	}

	// ----- Lifecycle

	public void onPause() {
		mPaused = true;
		log("onPause");
	}

	public void onResume(Activity activity) {
		mActivity = activity;
		mPaused = false;
		log("onResume");
	}

	public void onDestroy() {
		mDestroyed = true;
		remove(mBanner);
		remove(mDebugWindow);
		remove(mFullScreen);
		mBanner = mDebugWindow = mFullScreen = null;
		log("onDestroy");
	}
}
