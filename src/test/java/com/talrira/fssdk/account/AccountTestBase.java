/*
 * Before each test the server starts and a fresh game activity is built with the server's address
 * stored in its settings. After the test, the message loop of every manager made through start is
 * quit and the server stops. Listener calls are recorded in calls, which expect reads in order.
 * Player signs other users in through TalriraAccount directly, to set up the friends and data the
 * manager then reads.
 */
package com.talrira.fssdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.talrira.fssdk.account.AccountManager.AccountID;
import com.talrira.fssdk.server.AccountServer;

import host.RunAccountExample;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in account server on 127.0.0.1 for each test, points the library at it, and records
 * the listener's calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
	/**
	 * Application key shared by managers and Player sessions; signedIn reads the session's fields
	 * from the entry under this name.
	 */
	static final String APP = "test-game";

	AccountServer server = new AccountServer();
	RunAccountExample.GameActivity activity;
	RunAccountExample.Calls calls = new RunAccountExample.Calls();
	private List<AccountManager> managers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server.start();
		activity = Robolectric.buildActivity(RunAccountExample.GameActivity.class).setup().get();
		Utils.setValue(activity, Utils.SERVER_ADDRESS, server.getAddress());
		// The current Facebook token and the LoginManager profile are shared across tests, so both
		// are cleared to keep one test's login out of the next.
		AccessToken.setCurrentAccessToken(null);
		LoginManager.getInstance().setUserProfile(null);
		AccountManager.enableLogging();
	}

	@After
	public void stopAll() throws Exception {
		// mHandler is private, so it is read by reflection. Quitting its looper stops each
		// manager's message loop so none outlives the test.
		Field handler = AccountManager.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		for (AccountManager manager : managers) {
			((Handler) handler.get(manager)).getLooper().quit();
		}
		server.stop();
	}

	/** A new AccountManager, as the game creates it and uses it at once. */
	AccountManager start() throws Exception {
		AccountManager manager = new AccountManager(activity, APP, calls);
		// The activity keeps the manager so it can hand on the login screen's result.
		activity.accounts = manager;
		managers.add(manager);
		return manager;
	}

	static void sync(AccountManager manager) throws Exception {
		RunAccountExample.sync(manager);
	}

	/**
	 * Each expected string must equal the next recorded call, in the given order.
	 */
	void expect(String... expected) throws Exception {
		for (String call : expected) {
			assertEquals(call, calls.next());
		}
	}

	/** Nothing more reaches the listener once the worker has handled all that was sent. */
	void none(AccountManager manager) throws Exception {
		// Worker, then main looper, then worker again, so that work either side posts to the other
		// is handled before the check.
		RunAccountExample.sync(manager);
		ShadowLooper.idleMainLooper();
		RunAccountExample.sync(manager);
		// poll answers null only when no recorded call is left.
		assertNull(calls.calls.poll());
	}

	/** A player registering an e-mail and validating this device with the mailed code. */
	AccountManager emailPlayer(String email) throws Exception {
		AccountManager manager = start();
		manager.registerEmail(email);
		expect("onEvent EMAIL_REGISTER_SUCCESS", "onLoginSuccess TALRIRA 100");
		// The validation code the server issued for this address.
		manager.validateDevice(server.getValidationCode(email));
		expect("onLoginSuccess TALRIRA 101", "onEvent DEVICE_ACTIVATION_SUCCESS", "onLoginSuccess TALRIRA 103");
		RunAccountExample.sync(manager);
		return manager;
	}

	String stored(String key) {
		return Utils.getValueString(activity, key, "");
	}

	static JSONObject profile(String id, String email, String... friendIds) throws Exception {
		JSONObject profile = new JSONObject().put("id", id).put("name", "user " + id).put("email", email);
		JSONObject friends = new JSONObject().put("data", new org.json.JSONArray());
		for (String friendId : friendIds) {
			friends.getJSONArray("data").put(new JSONObject().put("id", friendId));
		}
		return profile.put("friends", friends);
	}

	/** Another player on another device, signed in through the account client. */
	class Player {
		final TalriraAccount account = new TalriraAccount(activity, APP);
		AccountID type = AccountID.TALRIRA;
		String email;
		String token;
		String bid;
		String guid;

		Player(String email) throws Exception {
			this.email = email;
			account.registerEmail(email);
			signedIn(account.validateDevice(email, server.getValidationCode(email)));
		}

		Player(JSONObject facebookProfile) throws Exception {
			type = AccountID.FACEBOOK;
			String facebookToken = AccessToken.grant(facebookProfile).getToken();
			signedIn(account.registerFacebook(facebookToken));
			// The session token set by signedIn is replaced, so this player's later calls use the
			// Facebook token.
			token = facebookToken;
		}

		private void signedIn(JSONObject session) throws Exception {
			JSONObject app = session.getJSONObject(APP);
			bid = app.getString("bid");
			guid = app.getString("global_guid");
			token = app.getString("token");
		}

		void writePublic(int slot, String data) {
			// All 2 * DATA_STORAGE_ITEMS items are sent, each empty except the one at index slot.
			DataStorageItem[] items = new DataStorageItem[2 * AccountManager.DATA_STORAGE_ITEMS];
			for (int i = 0; i < items.length; i++) {
				items[i] = new DataStorageItem();
			}
			items[slot].setData(data);
			assertTrue(account.updateData(type, items, email, token, bid, guid));
		}

		void requestFriend(String friendGuid) {
			assertTrue(account.addFriendRequest(type, bid, email, token, guid, friendGuid));
		}
	}
}
