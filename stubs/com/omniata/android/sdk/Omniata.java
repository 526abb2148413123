// Stand-in for the Omniata Android SDK (the analytics service behind OmniataProvider, not rebuilt):
// it keeps the events, revenue and push state it is given; channel messages are those the host or
// a test puts there with putChannelMessage, each carrying its "time".
package com.omniata.android.sdk;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Omniata {
	/** Receives the channel messages asked for with channel(). */
	public interface ChannelHandler {
		void onMessages(JSONArray messages);
	}

	public static final List<JSONObject> events = new ArrayList<JSONObject>();
	public static final List<JSONObject> revenue = new ArrayList<JSONObject>();
	public static final List<JSONObject> channelMessages = new ArrayList<JSONObject>();
	public static String apiKey;
	public static String userId;
	public static String visitorData;
	/** The push token while push notifications are enabled, else null. */
	public static String pushToken;
	private static Handler handler;

	public static synchronized void initialize(Context context, String apiKey, String userId, String visitorData) {
		Omniata.apiKey = apiKey;
		Omniata.userId = userId;
		Omniata.visitorData = visitorData;
		// The context is used only to get the main looper that channel posts to, so initialize
		// must run before channel. The Omniata SDK uploads tracked data, but nothing here is sent
		// anywhere.
		handler = new Handler(context.getMainLooper());
		System.out.println("[Omniata] initialize " + apiKey + " " + userId + " " + visitorData);
	}

	public static synchronized void setApiKey(String apiKey) {
		Omniata.apiKey = apiKey;
	}

	public static synchronized void setUserId(String userId) {
		Omniata.userId = userId;
	}

	/** Keeps the event under the current API key and user; data may be null. */
	public static synchronized void track(String type, JSONObject data) {
		events.add(record("type", type, data));
		System.out.println("[Omniata] track " + type + " " + (data == null ? "" : data));
	}

	public static void trackLoad() {
		track("load", null);
	}

	public static synchronized void trackRevenue(double amount, String currency, JSONObject data) {
		JSONObject entry = record("currency", currency, data);
		try {
			entry.put("amount", amount);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		revenue.add(entry);
		System.out.println("[Omniata] trackRevenue " + amount + " " + currency + " " + (data == null ? "" : data));
	}

	public static synchronized void enablePushNotifications(String token) {
		pushToken = token;
		System.out.println("[Omniata] enablePushNotifications " + token);
	}

	public static synchronized void disablePushNotifications() {
		pushToken = null;
		System.out.println("[Omniata] disablePushNotifications");
	}

	/** The host or a test puts a message on the channel; its "time" says how new it is. */
	public static synchronized void putChannelMessage(JSONObject message) {
		channelMessages.add(message);
	}

	/** Hands the messages newer than since to the handler, later, on the main thread. */
	public static synchronized void channel(int since, final ChannelHandler channelHandler) {
		final JSONArray messages = new JSONArray();
		for (JSONObject message : channelMessages) {
			if (message.optInt("time") > since)
				messages.put(message);
		}
		System.out.println("[Omniata] channel since " + since + ": " + messages.length() + " message(s)");
		handler.post(new Runnable() {
			@Override
			public void run() {
				channelHandler.onMessages(messages);
			}
		});
	}

	private static JSONObject record(String name, String value, JSONObject data) {
		JSONObject entry = new JSONObject();
		try {
			entry.put(name, value).put("api_key", apiKey).put("user_id", userId).put("data", data);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return entry;
	}
}
