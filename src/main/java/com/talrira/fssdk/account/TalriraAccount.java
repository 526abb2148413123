/*
 * Builds the JSON body for each account operation and posts it to the account server. Most public
 * methods start from session, which adds the account type and the player's identity, and then call
 * request. request adds the application id, posts the body to the address plus the operation name,
 * and parses the reply. The object keeps only the activity, used to read the address on each
 * request, and the application id. Every JSON, network or status failure ends as null or false, so
 * callers cannot tell those cases apart.
 */
package com.talrira.fssdk.account;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Talrira account server. Each call is one HTTP POST of a JSON object to the server
 * address set through Utils (SERVER_ADDRESS) followed by the operation name; the server answers with
 * a JSON object keyed by the application id. A failed request gives null or false.
 */
public class TalriraAccount {
	/**
	 * Used for both the connect and the read timeout, so each phase may wait up to 10 s.
	 */
	private static final int TIMEOUT_MS = 10000;

	private Activity mActivity;
	private String mApplicationID;

	public TalriraAccount(Activity activity, String applicationID) {
		mActivity = activity;
		mApplicationID = applicationID;
	}

	public String getApplicationID() {
		return mApplicationID;
	}

	/**
	 * Slot data travels base64 encoded (UTF-8)
	 */
	public static String encodeString(String data) {
		// Encodes the UTF-8 bytes, so "é" becomes the bytes C3 A9 and then the text "w6k=".
		// decodeString throws IllegalArgumentException on text that is not base64, and nothing
		// here catches it.
		return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String data) {
		return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
	}

	public boolean registerEmail(String email) {
		JSONObject params = new JSONObject();
		try {
			params.put("email", email);
		}
		catch (JSONException err) {
			return false;
		}
		// Only success is reported; the reply body is dropped.
		return request("register_email", params) != null;
	}

	public JSONObject validateDevice(String email, String code) {
		JSONObject params = new JSONObject();
		try {
			params.put("email", email);
			params.put("code", code);
		}
		catch (JSONException err) {
			return null;
		}
		return request("validate_device", params);
	}

	public JSONObject registerFacebook(String accessToken) {
		JSONObject params = new JSONObject();
		try {
			params.put("fbtoken", accessToken);
		}
		catch (JSONException err) {
			return null;
		}
		return request("register_facebook", params);
	}

	public boolean refreshFacebookFriends(String bid, String email, String accessToken, String globalGuid) {
		try {
			// Always typed as Facebook, whatever account the caller uses; the token here is the
			// access token.
			JSONObject params = session(AccountManager.AccountID.FACEBOOK, bid, email, accessToken, globalGuid);
			return request("refresh_facebook_friends", params) != null;
		}
		catch (JSONException err) {
			return false;
		}
	}

	/**
	 * Sends the items marked updated (public slots first, then private ones) and clears their flags
	 * when the server has stored them.
	 */
	public boolean updateData(AccountManager.AccountID accountID, DataStorageItem[] dataStorage, String email, String token,
			String bid, String globalGuid) {
		int i;
		try {
			JSONObject params = session(accountID, bid, email, token, globalGuid);
			for (i = 0; i < dataStorage.length; i++) {
				if (dataStorage[i].getIsUpdated()) {
					// Index i below DATA_STORAGE_ITEMS is public slot i (data_i); higher indices
					// are private slot i minus DATA_STORAGE_ITEMS. With 4 items per kind, for
					// example, index 5 becomes p_data_1. Only flagged items are sent, so unchanged
					// slots stay as stored on the server.
					String key = (i < AccountManager.DATA_STORAGE_ITEMS ? "data_" : "p_data_") + (i % AccountManager.DATA_STORAGE_ITEMS);
					params.put(key, encodeString(dataStorage[i].getData()));
				}
			}
			// On failure no flag is cleared, so the same items are sent again on the next call.
			if (request("update_data", params) == null) {
				return false;
			}
			for (i = 0; i < dataStorage.length; i++) {
				// params holds a data key only for the items sent above, so only those flags are
				// cleared; the session fields and app never match a data_ or p_data_ name.
				if (params.has((i < AccountManager.DATA_STORAGE_ITEMS ? "data_" : "p_data_") + (i % AccountManager.DATA_STORAGE_ITEMS))) {
					dataStorage[i].clearUpdateFlag();
				}
			}
			return true;
		}
		catch (JSONException err) {
			return false;
		}
	}

	public JSONObject fetchPrivateData(AccountManager.AccountID accountID, int slot, String bid, String email, String token,
			String globalGuid) {
		return fetch("fetch_private_data", accountID, slot, bid, email, token, globalGuid);
	}

	public JSONObject fetchPublicData(AccountManager.AccountID accountID, int slot, String bid, String email, String token,
			String globalGuid) {
		return fetch("fetch_public_data", accountID, slot, bid, email, token, globalGuid);
	}

	public JSONObject fetchPublicDataByList(AccountManager.AccountID accountID, int slot, String bid, String email, String token,
			String globalGuid, String[] guidList, String[] bidList) {
		try {
			JSONObject params = session(accountID, bid, email, token, globalGuid);
			params.put("slot", slot);
			// The guid and bid lists go as two parallel JSON arrays in the order given.
			params.put("guids", new JSONArray(guidList));
			params.put("bids", new JSONArray(bidList));
			return request("fetch_public_data_by_list", params);
		}
		catch (JSONException err) {
			return null;
		}
	}

	public JSONObject getFriends(AccountManager.AccountID accountID, String bid, String email, String token, String globalGuid) {
		try {
			return request("get_friends", session(accountID, bid, email, token, globalGuid));
		}
		catch (JSONException err) {
			return null;
		}
	}

	public JSONObject getFriendRequests(AccountManager.AccountID accountID, String bid, String email, String token,
			String globalGuid) {
		try {
			return request("get_friend_requests", session(accountID, bid, email, token, globalGuid));
		}
		catch (JSONException err) {
			return null;
		}
	}

	public boolean addFriend(AccountManager.AccountID accountID, String bid, String email, String token, String globalGuid,
			String guid) {
		return friendRequest("add_friend", accountID, bid, email, token, globalGuid, guid);
	}

	public boolean addFriendRequest(AccountManager.AccountID accountID, String bid, String email, String token,
			String globalGuid, String guid) {
		return friendRequest("add_friend_request", accountID, bid, email, token, globalGuid, guid);
	}

	public boolean acceptFriendRequest(AccountManager.AccountID accountID, String bid, String email, String token,
			String globalGuid, String guid) {
		return friendRequest("accept_friend_request", accountID, bid, email, token, globalGuid, guid);
	}

	public boolean declineFriendRequest(AccountManager.AccountID accountID, String bid, String email, String token,
			String globalGuid, String guid) {
		return friendRequest("decline_friend_request", accountID, bid, email, token, globalGuid, guid);
	}

	public boolean removeFriend(AccountManager.AccountID accountID, String bid, String email, String token,
			String globalGuid, String guid) {
		return friendRequest("remove_friend", accountID, bid, email, token, globalGuid, guid);
	}

	/**
	 * The five friend operations differ only in the operation name. Each sends the session plus
	 * the friend guid, and each reports only whether a 200 reply with a JSON object came back.
	 */
	private boolean friendRequest(String operation, AccountManager.AccountID accountID, String bid, String email, String token,
			String globalGuid, String guid) {
		try {
			JSONObject params = session(accountID, bid, email, token, globalGuid);
			params.put("friend", guid);
			return request(operation, params) != null;
		}
		catch (JSONException err) {
			return false;
		}
	}

	private JSONObject fetch(String operation, AccountManager.AccountID accountID, int slot, String bid, String email,
			String token, String globalGuid) {
		try {
			JSONObject params = session(accountID, bid, email, token, globalGuid);
			params.put("slot", slot);
			return request(operation, params);
		}
		catch (JSONException err) {
			return null;
		}
	}

	/**
	 * The session a call is made in: the account type picks whether the token is the Talrira session
	 * token or the Facebook access token.
	 */
	private JSONObject session(AccountManager.AccountID accountID, String bid, String email, String token, String globalGuid)
			throws JSONException {
		JSONObject params = new JSONObject();
		// Any id other than FACEBOOK, null included, is sent as the non-Facebook type.
		params.put("type", accountID == AccountManager.AccountID.FACEBOOK ? "facebook" : "talrira");
		// JSONObject.put with a null value removes the key, so a null bid, email, token or guid is
		// left out of the body instead of being sent as null.
		params.put("bid", bid);
		params.put("email", email);
		params.put("token", token);
		params.put("global_guid", globalGuid);
		return params;
	}

	private JSONObject request(String operation, JSONObject params) {
		HttpURLConnection connection = null;
		// Read on every request, so a changed address applies from the next call; the default is
		// used when none was stored.
		String address = Utils.getValueString(mActivity, Utils.SERVER_ADDRESS, Utils.DEFAULT_SERVER_ADDRESS);

		try {
			// Adds app to the caller's own params object, so callers that inspect params
			// afterwards, as updateData does, see it too.
			params.put("app", mApplicationID);
			// A base that ends in "/" is used as it is, and one without gets a "/" before the
			// operation name, so both forms give exactly one slash.
			connection = (HttpURLConnection) new URL(address + (address.endsWith("/") ? "" : "/") + operation).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			// getResponseCode sends the request and waits for the status; any status but 200
			// counts as failure, other 2xx codes included.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				AccountManager.log(operation + " refused by server: HTTP " + status);
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4 KB chunks until read reports the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			// A body that is not a JSON object throws JSONException, which the catch below turns
			// into null.
			return new JSONObject(body.toString("UTF-8"));
		}
		catch (Exception err) {
			AccountManager.log(operation + " failed: " + err);
			return null;
		}
		finally {
			// Runs on every path, failures included, once a connection object exists.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
