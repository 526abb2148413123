/*
 * Robolectric tests of AccountManager against the local account server that AccountTestBase runs.
 * Each test drives the manager as the game would, then checks the listener calls in order with
 * expect, the login data stored in the activity's settings, and what other players made through
 * Player can see. none confirms that nothing further arrived, which is how dropped calls and
 * delayed logins are shown.
 */
package com.talrira.fssdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import host.RunAccountExample;

public class AccountManagerTest extends AccountTestBase {

	@Test
	public void startStaysLoggedOffOrLogsInFromStoredLoginData() throws Exception {
		// With nothing stored, the manager stays logged off and reports nothing.
		AccountManager manager = start();
		none(manager);
		assertFalse(manager.isConnected());

		Utils.setValue(activity, "logged_in_talrira", "1");
		manager = start();
		expect("onLoginSuccess TALRIRA 103");
		assertTrue(manager.isConnected());

		// The Talrira flag is set back to 0 so that the stored Facebook data and current token
		// decide the third start.
		Utils.setValue(activity, "logged_in_talrira", "0");
		Utils.setValue(activity, "logged_in_facebook", "1");
		Utils.setValue(activity, "fbtoken", "stored-token");
		AccessToken.setCurrentAccessToken(AccessToken.grant(profile("100", "ann@example.com")));
		manager = start();
		expect("onLoginSuccess FACEBOOK 103");
		assertTrue(manager.isConnected());
	}

	@Test
	public void registerAndValidateLogsInAndStoresLoginData() throws Exception {
		AccountManager manager = emailPlayer("ann@example.com");
		assertTrue(manager.isConnected());
		assertEquals("ann@example.com", stored("email"));
		assertEquals("1", stored("logged_in_talrira"));
		assertFalse(stored("token").isEmpty() || stored("bid").isEmpty() || stored("global_guid").isEmpty());
	}

	@Test
	public void facebookLoginRegistersAccountAndRefreshesFriends() throws Exception {
		// Bob has an account before Ann logs in, with Facebook id 200, which Ann's profile lists
		// as a friend; id 300 has no account yet.
		Player bob = new Player(profile("200", "bob@example.com"));
		bob.writePublic(0, "bob level 3");
		JSONObject ann = profile("100", "ann@example.com", "200", "300");
		LoginManager.getInstance().setUserProfile(ann);
		AccountManager manager = start();
		manager.loginToFacebook();
		// The login completes only once the game's activity hands on the login screen's result.
		none(manager);
		RunAccountExample.answerLogin(activity, Activity.RESULT_OK);
		expect("onLoginSuccess FACEBOOK 103");
		sync(manager);
		assertTrue(manager.isConnected());
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), stored("fbtoken"));
		// Ann's stored e-mail comes from her Facebook profile.
		assertEquals("ann@example.com", stored("email"));

		// Friends joining later are linked by refreshFacebookFriends
		Player cid = new Player(profile("300", "cid@example.com"));
		cid.writePublic(0, "cid level 9");
		// Cid joined after Ann's login, so only Bob's slot is read, and none checks that no call
		// for Cid follows.
		manager.getFriendData(0);
		expect("onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + bob.guid + " bob level 3");
		none(manager);
		manager.refreshFacebookFriends();
		manager.getFriendData(0);
		expect("onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + bob.guid + " bob level 3",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + cid.guid + " cid level 9");

		manager.logout();
		expect("onLogout FACEBOOK");
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void facebookLoginCancelledOrFailedIsReported() throws Exception {
		// Three failed logins are each expected as the same error: no Facebook profile set, the
		// server stopped, and a profile without an e-mail. The server stays stopped for the last
		// case too.
		AccountManager manager = start();
		manager.loginToFacebook();
		RunAccountExample.answerLogin(activity, Activity.RESULT_OK);
		expect("onLoginError FACEBOOK 3");

		LoginManager.getInstance().setUserProfile(profile("100", "ann@example.com"));
		server.stop();
		manager.loginToFacebook();
		RunAccountExample.answerLogin(activity, Activity.RESULT_OK);
		expect("onLoginError FACEBOOK 3");

		// The user did not grant the e-mail
		AccessToken.setCurrentAccessToken(null);
		LoginManager.getInstance().setUserProfile(profile("100", null));
		manager.loginToFacebook();
		RunAccountExample.answerLogin(activity, Activity.RESULT_OK);
		expect("onLoginError FACEBOOK 3");
		sync(manager);
		assertFalse(manager.isConnected());
		assertEquals("0", stored("logged_in_facebook"));
	}

	@Test
	public void dataSlotsAreWrittenReadAndDeleted() throws Exception {
		AccountManager manager = emailPlayer("ann@example.com");
		String guid = stored("global_guid");
		manager.updatePublicData(1, "public one");
		manager.updatePrivateData(2, "private two");
		// One commit sends both updates and answers with a single onDataWrite.
		manager.commitData();
		expect("onDataWrite true");
		manager.fetchPublicData(1);
		manager.fetchPrivateData(2);
		// A slot that was never written reads back as an empty string.
		manager.fetchPublicData(2);
		expect("onDataRead DATA_SLOT_TYPE_PUBLIC 1 " + guid + " public one",
				"onDataRead DATA_SLOT_TYPE_PRIVATE 2 " + guid + " private two",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 2 " + guid + " ");

		// After a delete and a commit the slot reads back empty, like one never written.
		manager.deletePublicData(1);
		manager.commitData();
		manager.fetchPublicData(1);
		expect("onDataWrite true", "onDataRead DATA_SLOT_TYPE_PUBLIC 1 " + guid + " ");
	}

	@Test
	public void badSlotIdsAndOversizeDataAreRefused() throws Exception {
		AccountManager manager = emailPlayer("ann@example.com");
		String guid = stored("global_guid");
		manager.updatePublicData(0, "kept");
		// Neither a 64001-character string nor null replaces the value, as the later read of slot
		// 0 shows.
		manager.updatePublicData(0, new String(new char[64001]).replace('\0', 'x'));
		manager.updatePublicData(0, null);
		// deletePublicData(5), the write to slot 3 and the private write to slot -1 join the same
		// batch. After the commit, slot 3 reads back empty while slot 9 reads back null.
		manager.deletePublicData(5);
		manager.updatePublicData(3, "slot three");
		manager.updatePrivateData(-1, "minus one");
		manager.commitData();
		manager.fetchPublicData(0);
		manager.fetchPublicData(3);
		manager.fetchPublicData(9);
		expect("onDataWrite true",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + guid + " kept",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 3 " + guid + " ",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 9 " + guid + " null");
	}

	@Test
	public void friendsAreAddedRequestedAcceptedDeclinedAndRemoved() throws Exception {
		AccountManager manager = emailPlayer("ann@example.com");
		String guid = stored("global_guid");
		Player bob = new Player("bob@example.com");
		Player cid = new Player("cid@example.com");
		Player dan = new Player("dan@example.com");
		bob.writePublic(0, "bob data");
		cid.writePublic(0, "cid data");
		// Cid and Dan send requests to Ann before her manager acts on them.
		cid.requestFriend(guid);
		dan.requestFriend(guid);

		manager.addTalriraFriend(bob.guid);
		// getFriendRequests makes no listener call; its result is only logged, which the ShadowLog
		// check below searches for both guids.
		manager.getFriendRequests();
		manager.acceptFriendRequest(cid.guid);
		manager.declineFriendRequest(dan.guid);
		// Ann has declined Dan's request and now sends her own, which succeeds.
		manager.sendFriendRequest(dan.guid);
		// Friend data covers Bob, added directly, and Cid, whose request was accepted; Dan is not
		// a friend.
		manager.getFriendData(0);
		expect("onEvent ADD_TALRIRA_FRIEND_SUCCESS", "onEvent ACCEPT_FRIEND_REQUEST_SUCCESS",
				"onEvent DECLINE_FRIEND_REQUEST_SUCCESS", "onEvent SEND_FRIEND_REQUEST_SUCCESS",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + bob.guid + " bob data",
				"onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + cid.guid + " cid data");
		assertTrue(ShadowLog.getLogsForTag("AccountManager").stream().anyMatch(
				log -> log.msg.startsWith("Get friend requests result") && log.msg.contains(cid.guid) && log.msg.contains(dan.guid)));

		// With Bob removed, only Cid's data remains.
		manager.removeTalriraFriend(bob.guid);
		manager.getFriendData(0);
		expect("onEvent REMOVE_TALRIRA_FRIEND_SUCCESS", "onDataRead DATA_SLOT_TYPE_PUBLIC 0 " + cid.guid + " cid data");
	}

	@Test
	public void refusedOrFailedServerCallsAreReportedAsFailures() throws Exception {
		AccountManager manager = emailPlayer("ann@example.com");
		String guid = stored("global_guid");
		Player bob = new Player("bob@example.com");
		// Each call is refused: an unknown guid, no request from Bob to accept or decline, Bob not
		// being a friend, and a request to Ann herself.
		manager.addTalriraFriend("no-such-player");
		manager.acceptFriendRequest(bob.guid);
		manager.declineFriendRequest(bob.guid);
		manager.removeTalriraFriend(bob.guid);
		manager.sendFriendRequest(guid);
		expect("onEvent ADD_TALRIRA_FRIEND_FAIL", "onEvent ACCEPT_FRIEND_REQUEST_FAIL", "onEvent DECLINE_FRIEND_REQUEST_FAIL",
				"onEvent REMOVE_TALRIRA_FRIEND_FAIL", "onEvent SEND_FRIEND_REQUEST_FAIL");

		// With the server stopped, the write reports false and the read passes null as its data.
		server.stop();
		manager.updatePrivateData(0, "lost");
		manager.commitData();
		manager.fetchPrivateData(0);
		expect("onDataWrite false", "onDataRead DATA_SLOT_TYPE_PRIVATE 0 " + guid + " null");
	}

	@Test
	public void registrationAndValidationFailuresAreReported() throws Exception {
		AccountManager manager = start();
		// A malformed address gives both a login error and the fail event, in that order.
		manager.registerEmail("not-an-address");
		expect("onLoginError TALRIRA 1", "onEvent EMAIL_REGISTER_FAIL");
		manager.registerEmail("ann@example.com");
		expect("onEvent EMAIL_REGISTER_SUCCESS", "onLoginSuccess TALRIRA 100");
		// A wrong code is reported as the fail event and then a login error, and the manager ends
		// logged off.
		manager.validateDevice("wrong code");
		expect("onEvent DEVICE_ACTIVATION_FAIL", "onLoginError TALRIRA 2");
		sync(manager);
		assertFalse(manager.isConnected());
	}

	@Test
	public void messagesInTheWrongStateAreDropped() throws Exception {
		// While logged off, validation, data, friend and logout calls are all dropped without any
		// listener call.
		AccountManager manager = start();
		manager.validateDevice("123456");
		manager.commitData();
		manager.fetchPublicData(0);
		manager.addTalriraFriend("someone");
		manager.logout();
		none(manager);

		manager = emailPlayer("ann@example.com");
		// Once logged in, a second registration, another validation and a Facebook friend refresh
		// are dropped, and the stored e-mail stays the same.
		manager.registerEmail("bob@example.com");
		manager.validateDevice("123456");
		manager.refreshFacebookFriends();
		none(manager);
		assertEquals("ann@example.com", stored("email"));
	}

	@Test
	public void logoutClearsLoginDataAndDisconnects() throws Exception {
		AccountManager manager = emailPlayer("ann@example.com");
		manager.logout();
		expect("onLogout TALRIRA");
		assertFalse(manager.isConnected());
		// Logout empties the token and sets the flag to 0, so a new manager starts logged off.
		assertEquals("", stored("token"));
		assertEquals("0", stored("logged_in_talrira"));
		none(start());
	}
}
