/*
 * Wraps one analytics provider behind a switch that can turn every call into a no-op. The
 * constructor reads the omniata_enabled setting, which defaults to 1. Unless the manager is
 * disabled, it builds an OmniataProvider from the key, user ID and visitor data. Each public
 * method checks the static disabled flag first and returns false or does nothing; otherwise it
 * forwards the call to the provider.
 */
package com.talrira.fsadsdk.statistics;

import android.content.Context;

import com.talrira.fsadsdk.advertising.ApplicationSettings;

import org.json.JSONObject;

public class AnalyticsManager 
{
	public enum eAnalyticsProvider { ANALYTICS_PROVIDER_OMNIATA }

    private AnalyticsProvider mAnalyticsProvider;
    /**
     * Static, so a 0 setting read by any instance, or a call to setDisabled, silences every
     * instance; no shown code sets it back to false.
     */
    private static boolean mDisabled = false;

    public AnalyticsManager(Context context, eAnalyticsProvider provider, String apiKey, String omniataUserID, String omniataVisitorData)
    {
    	if (ApplicationSettings.getValueInt(context, "omniata_enabled", 1) == 0)
    		mDisabled = true;
    	// Also returns when an earlier instance or setDisabled already set the flag, leaving
    	// mAnalyticsProvider null; the flag checks in each method keep it from being used.
    	if (mDisabled)
    		return;
    	
        switch(provider)
        {
        	case ANALYTICS_PROVIDER_OMNIATA:
                mAnalyticsProvider = new OmniataProvider(context, apiKey, omniataUserID, omniataVisitorData);
                break;
        }

    }

    public static void setDisabled()
    {
    	mDisabled = true;
    }
    
    public boolean disablePushNotification()
    {
    	return mDisabled ? false : mAnalyticsProvider.disablePushNotifications();
    }
    
    public boolean enablePushNotification(String pushNotificationToken)
    {
    	return mDisabled ? false : mAnalyticsProvider.enablePushNotifications(pushNotificationToken);
    }
    
    public void getChannelData(IChannelListener listener, int since)
    {
    	if (!mDisabled)
    		mAnalyticsProvider.getChannelData(listener, since);
    }
    
    public boolean setApiKey(String apiKey)
    {
    	return mDisabled ? false : mAnalyticsProvider.setApiKey(apiKey);
    }
    
    public boolean setUserIDI(String userID)
    {
    	return mDisabled ? false : mAnalyticsProvider.setUserID(userID);
    }
    
    public boolean trackEvent(String event, JSONObject data)
    {
    	// A null data object selects the provider's one-argument overload instead of passing null
    	// on.
    	return mDisabled ? false : (data == null) ? mAnalyticsProvider.trackEvent(event) : mAnalyticsProvider.trackEvent(event, data);
    }
    
    public boolean trackLoad()
    {
    	return mDisabled ? false : mAnalyticsProvider.trackLoadEvent();
    }
    
    public boolean trackRevenue(double amount, String currency, JSONObject data)
    {
    	return mDisabled ? false : (data == null) ? mAnalyticsProvider.trackRevenue(amount, currency) : mAnalyticsProvider.trackRevenue(amount, currency, data);
    }
}
