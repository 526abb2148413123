/*
 * Adapts AnalyticsProvider to the static Omniata API. The constructor initializes the SDK with the
 * key, user and visitor data, so it must run before any other call. Every later method forwards to
 * one static Omniata method. The boolean methods return true once the call is made, and the
 * overloads without data pass null as the data.
 */
package com.talrira.fsadsdk.statistics;

import android.content.Context;

import com.omniata.android.sdk.Omniata;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Analytics provider for ANALYTICS_PROVIDER_OMNIATA: hands each call on to the Omniata SDK.
 */
public class OmniataProvider implements AnalyticsProvider {

	public OmniataProvider(Context context, String apiKey, String userID, String visitorData)
	{
		Omniata.initialize(context, apiKey, userID, visitorData);
	}

	@Override
	public boolean disablePushNotifications()
	{
		Omniata.disablePushNotifications();
		return true;
	}

	@Override
	public boolean enablePushNotifications(String pushNotificationToken)
	{
		Omniata.enablePushNotifications(pushNotificationToken);
		return true;
	}

	@Override
	public void getChannelData(final IChannelListener listener, int since)
	{
		// since is passed through unchanged, and the Omniata handler is wrapped so the caller's
		// listener receives the same message array.
		Omniata.channel(since, new Omniata.ChannelHandler() {
			@Override
			public void onMessages(JSONArray messages) {
				listener.onMessageReceived(messages);
			}
		});
	}

	@Override
	public boolean setApiKey(String apiKey)
	{
		Omniata.setApiKey(apiKey);
		return true;
	}

	@Override
	public boolean setUserID(String userID)
	{
		Omniata.setUserId(userID);
		return true;
	}

	@Override
	public boolean trackEvent(String event)
	{
		return trackEvent(event, null);
	}

	@Override
	public boolean trackEvent(String event, JSONObject data)
	{
		Omniata.track(event, data);
		return true;
	}

	@Override
	public boolean trackLoadEvent()
	{
		Omniata.trackLoad();
		return true;
	}

	@Override
	public boolean trackRevenue(double amount, String currency)
	{
		return trackRevenue(amount, currency, null);
	}

	@Override
	public boolean trackRevenue(double amount, String currency, JSONObject data)
	{
		Omniata.trackRevenue(amount, currency, data);
		return true;
	}
}
