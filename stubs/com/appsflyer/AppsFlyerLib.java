// Stand-in for the AppsFlyer SDK's AppsFlyerLib (an attribution and analytics service, not
// rebuilt). It prints what it is asked to track. With no attribution data from a campaign the
// install is reported as organic. Purchase validation answers failure (unpaid) unless a test sets
// the answer with setValidationAnswer.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private static boolean validationAnswer = false;

	private AppsFlyerConversionListener conversionListener;
	private AppsFlyerInAppPurchaseValidatorListener validatorListener;
	private String devKey;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	/** Test hook: whether the validation service finds the next purchases paid. */
	public static void setValidationAnswer(boolean paid) {
		validationAnswer = paid;
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		conversionListener = listener;
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		validatorListener = listener;
	}

	/** The SDK's own debug log; the stand-in's prints are not part of it. */
	public void setDebugLog(boolean enabled) {
	}

	/** Starts a session; the conversion data arrives later, on the main thread. */
	public void startTracking(Application application, final String key) {
		devKey = key;
		System.out.println("[AppsFlyer] startTracking " + key);
		final AppsFlyerConversionListener listener = conversionListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (key == null || key.isEmpty()) {
					listener.onInstallConversionFailure("AppsFlyer dev key is missing");
				} else {
					Map<String, String> data = new HashMap<>();
					data.put("af_status", "Organic");
					listener.onInstallConversionDataLoaded(data);
				}
			}
		});
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (devKey == null) {
			System.out.println("[AppsFlyer] trackEvent " + eventName + " dropped: startTracking was not called");
			return;
		}
		System.out.println("[AppsFlyer] trackEvent " + eventName + " " + eventValues);
	}

	/** Validates the purchase; a paid one is also tracked as af_purchase. */
	public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, HashMap<String, String> additionalParameters) {
		System.out.println("[AppsFlyer] validateAndTrackInAppPurchase " + price + " " + currency);
		final boolean paid = validationAnswer;
		if (paid) {
			Map<String, Object> values = new HashMap<>();
			values.put("af_revenue", price);
			values.put("af_currency", currency);
			trackEvent(context, "af_purchase", values);
		}
		final AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					listener.onValidateInApp();
				} else {
					listener.onValidateInAppFailure("purchase not validated: unpaid");
				}
			}
		});
	}
}
