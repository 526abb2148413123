/*
 * Sends in-app events, purchases and purchase validation to the AppsFlyer library singleton, gated
 * by a static disabled flag that all instances share. The constructor reads appsflyer_enabled,
 * which defaults to 1. On 0 it sets the flag and stops. Otherwise it stores the activity,
 * registers the conversion listener and starts tracking with the dev key. It also registers the
 * purchase validator listener when one is given. Later calls use the stored activity and do
 * nothing once the flag is set.
 */
package com.talrira.fsadsdk.statistics;

import android.app.Activity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.talrira.fsadsdk.advertising.ApplicationSettings;

import java.util.HashMap;
import java.util.Map;

public class Appsflyer {
	private Activity mActivity;
	static boolean mDisabled = false;
	
	public Appsflyer(Activity activity, String devKey, AppsFlyerConversionListener conversionDataListener, AppsFlyerInAppPurchaseValidatorListener purchaseValidatorListener)
	{
    	int appsflyerEnabled           = ApplicationSettings.getValueInt(activity, "appsflyer_enabled", 1);

    	if (appsflyerEnabled == 0) {
    		mDisabled = true;
    		return;
    	}
    	
		mActivity = activity;
		
		// Still needed because setDisabled may have run before construction; in that case the
		// activity is kept but nothing is registered.
		if (!mDisabled)
		{
	        AppsFlyerLib.getInstance().registerConversionListener(activity, conversionDataListener);
	        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);
	        
	        if (purchaseValidatorListener != null)
	        	AppsFlyerLib.getInstance().registerValidatorListener(activity, purchaseValidatorListener);
		}
	}
	
	public static void setDisabled()
	{
		mDisabled = true;
	}
    
    public void trackEvent(String eventName, Map values)
    {
    	if (!mDisabled)
    		AppsFlyerLib.getInstance().trackEvent(mActivity, eventName, values);
    }
    
    public void trackRevenue(String currency, float price, String id)
    {
    	if (!mDisabled) {
	        Map<String, Object> eventValue = new HashMap<>();
	        eventValue.put("af_revenue", price);
	        eventValue.put("af_content_type", "category_a");
	        eventValue.put("af_content_id", id);
	        eventValue.put("af_currency", currency);
	        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);
    	}
    }
    
    public void trackRevenueVerification(String base64EncodedPublicKey, String signature, String currency, float price, String purchaseData)
    {
    	if (!mDisabled) {
	    	// String concatenation gives the float's decimal text, for example 1.99f becomes
	    	// "1.99".
	    	String priceStr = "" +price;
	    	AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mActivity, base64EncodedPublicKey, signature, purchaseData, priceStr, currency, null);
    	}
    }
}
