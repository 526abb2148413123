/*
 * Robolectric tests for AnalyticsManager with the Omniata provider: each checks what the manager
 * passes to the Omniata class, whose static events, revenue, channel messages and push token the
 * tests read and reset. Forwarded calls answer true. Calls answer false when the manager is
 * disabled, either because the omniata_enabled preference was 0 when the manager was built or
 * because the static setDisabled was called.
 */
package com.talrira.fsadsdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.omniata.android.sdk.Omniata;
import com.talrira.fsadsdk.advertising.ApplicationSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every array the listener receives, in order of arrival.
	 */
	private final List<JSONArray> received = new ArrayList<JSONArray>();
	private final IChannelListener listener = new IChannelListener() {
		@Override
		public void onMessageReceived(JSONArray messages) {
			received.add(messages);
		}
	};

	@Before
	public void reset() throws Exception {
		// the disabled flag is static and nothing in the code sets it back
		Field disabled = AnalyticsManager.class.getDeclaredField("mDisabled");
		disabled.setAccessible(true);
		disabled.setBoolean(null, false);
		// Omniata's static records outlive a single test, so they are emptied before each one.
		Omniata.events.clear();
		Omniata.revenue.clear();
		Omniata.channelMessages.clear();
		Omniata.pushToken = null;
	}

	private AnalyticsManager omniata() {
		return new AnalyticsManager(context, AnalyticsManager.eAnalyticsProvider.ANALYTICS_PROVIDER_OMNIATA, "key1", "user1", "visitor");
	}

	@Test
	public void tracksEventsLoadAndRevenueUnderCurrentKeyAndUser() throws Exception {
		AnalyticsManager analytics = omniata();
		assertTrue(analytics.trackEvent("level_up", new JSONObject().put("level", 3)));
		assertTrue(analytics.trackLoad());
		// The new key and user apply only to events tracked afterwards: level_up keeps key1 and
		// user1, while quit carries key2 and user2.
		assertTrue(analytics.setApiKey("key2"));
		assertTrue(analytics.setUserIDI("user2"));
		assertTrue(analytics.trackEvent("quit", null));
		assertTrue(analytics.trackRevenue(0.99, "EUR", null));
		assertTrue(analytics.trackRevenue(4.99, "USD", new JSONObject().put("item", "coins")));

		// Revenue is recorded apart from events, so the three events are level_up, load and quit,
		// in that order.
		assertEquals(3, Omniata.events.size());
		JSONObject levelUp = Omniata.events.get(0);
		assertEquals("level_up", levelUp.getString("type"));
		assertEquals(3, levelUp.getJSONObject("data").getInt("level"));
		assertEquals("key1", levelUp.getString("api_key"));
		assertEquals("user1", levelUp.getString("user_id"));
		assertEquals("load", Omniata.events.get(1).getString("type"));
		JSONObject quit = Omniata.events.get(2);
		assertEquals("quit", quit.getString("type"));
		// A null data object leaves the data field out rather than storing null; revenue with null
		// data behaves the same way.
		assertFalse(quit.has("data"));
		assertEquals("key2", quit.getString("api_key"));
		assertEquals("user2", quit.getString("user_id"));

		assertEquals(2, Omniata.revenue.size());
		assertEquals(0.99, Omniata.revenue.get(0).getDouble("amount"), 0);
		assertEquals("EUR", Omniata.revenue.get(0).getString("currency"));
		assertFalse(Omniata.revenue.get(0).has("data"));
		assertEquals("coins", Omniata.revenue.get(1).getJSONObject("data").getString("item"));
	}

	@Test
	public void pushNotificationsFollowEnableAndDisable() {
		AnalyticsManager analytics = omniata();
		assertTrue(analytics.enablePushNotification("token1"));
		assertEquals("token1", Omniata.pushToken);
		assertTrue(analytics.disablePushNotification());
		assertNull(Omniata.pushToken);
	}

	@Test
	public void channelDataHandsTheListenerMessagesNewerThanSince() throws Exception {
		// Messages at times 100 and 200 with since set to 150: only the one at 200 is newer, so
		// one array holding one message is expected.
		Omniata.putChannelMessage(new JSONObject().put("time", 100).put("text", "old"));
		Omniata.putChannelMessage(new JSONObject().put("time", 200).put("text", "new"));
		omniata().getChannelData(listener, 150);
		// The main looper is idled before the checks, since delivery to the listener waits on it.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		assertEquals(1, received.get(0).length());
		assertEquals("new", received.get(0).getJSONObject(0).getString("text"));
	}

	@Test
	public void disabledBySettingOrSetDisabledAnswersFalseAndReachesNothing() throws Exception {
		// Built while the preference is still unset, and used only in the second half, after
		// setDisabled.
		AnalyticsManager enabled = omniata();
		context.getSharedPreferences(ApplicationSettings.PREFERENCES, Context.MODE_PRIVATE).edit().putInt("omniata_enabled", 0).commit();
		// A stored message that a working getChannelData with since 0 would deliver, so an empty
		// received list shows the call reached nothing.
		Omniata.putChannelMessage(new JSONObject().put("time", 200));
		assertAllCallsDisabled(omniata());

		// reset clears the static flag and the records, and clearing the preferences removes
		// omniata_enabled. That leaves only setDisabled to explain the second run of false
		// answers, and it disables even a manager built before the call.
		reset();
		context.getSharedPreferences(ApplicationSettings.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
		AnalyticsManager.setDisabled();
		assertAllCallsDisabled(enabled);
	}

	/**
	 * Every call must answer false and leave Omniata's events, revenue, push token and the
	 * listener untouched.
	 */
	private void assertAllCallsDisabled(AnalyticsManager analytics) throws Exception {
		assertFalse(analytics.trackEvent("level_up", new JSONObject()));
		assertFalse(analytics.trackEvent("level_up", null));
		assertFalse(analytics.trackLoad());
		assertFalse(analytics.trackRevenue(1, "EUR", null));
		assertFalse(analytics.setApiKey("key2"));
		assertFalse(analytics.setUserIDI("user2"));
		assertFalse(analytics.enablePushNotification("token1"));
		assertFalse(analytics.disablePushNotification());
		analytics.getChannelData(listener, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Omniata.events.isEmpty() && Omniata.revenue.isEmpty() && received.isEmpty());
		assertNull(Omniata.pushToken);
	}
}
