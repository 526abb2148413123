/*
 * The contract each analytics service implements, so that AnalyticsManager can forward calls
 * without knowing the service. The overloads without data mean a call with no extra JSON.
 * getChannelData answers through its listener instead of returning a value.
 */
package com.talrira.fsadsdk.statistics;

import org.json.JSONObject;

/**
 * One analytics service behind AnalyticsManager. Each call answers whether it was handed on.
 */
public interface AnalyticsProvider {
	public boolean disablePushNotifications();

	public boolean enablePushNotifications(String pushNotificationToken);

	public void getChannelData(IChannelListener listener, int since);

	public boolean setApiKey(String apiKey);

	public boolean setUserID(String userID);

	public boolean trackEvent(String event);

	public boolean trackEvent(String event, JSONObject data);

	public boolean trackLoadEvent();

	public boolean trackRevenue(double amount, String currency);

	public boolean trackRevenue(double amount, String currency, JSONObject data);
}
