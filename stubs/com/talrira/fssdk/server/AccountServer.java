// Stand-in for the game's account server that com.talrira.fssdk.account.TalriraAccount talks to (a
// game's server, not rebuilt); the package com.talrira.fssdk.server is this stand-in's own. An HTTP
// server on 127.0.0.1 (a free port picked at start) that keeps accounts, validation codes, data slots
// and friends in memory. Each operation is a POST of a JSON object to /<operation>, answered 200 with a
// JSON object keyed by the application id, or 400 (bad request), 403 (not signed in) or 404 (no such
// account, request or operation). The validation code that registration mails is read with
// getValidationCode. Facebook tokens are checked with the Graph (com.facebook stand-in).
package com.talrira.fssdk.server;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountServer {
	private static final int SLOTS = 4;

	private static class Account {
		String guid;
		String email;
		String facebookId;
		final Set<String> tokens = new HashSet<>();
		final Map<String, String> bids = new HashMap<>();
		final Map<String, String> data = new HashMap<>();
		final Set<String> friends = new LinkedHashSet<>();
		final Set<String> friendRequests = new LinkedHashSet<>();
	}

	private static class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> accountsByEmail = new HashMap<>();
	private final Map<String, Account> accountsByFacebookId = new HashMap<>();
	private final Map<String, String> validationCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[AccountServer] listening at " + getAddress());
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The code last mailed to this address, or null. */
	public synchronized String getValidationCode(String email) {
		return validationCodes.get(email);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String operation = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		JSONObject answer;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			answer = answer(operation, new JSONObject(body.toString("UTF-8")));
		} catch (Refusal refusal) {
			status = refusal.status;
			answer = error(refusal.getMessage());
		} catch (JSONException e) {
			status = 400;
			answer = error(e.getMessage());
		}
		System.out.println("[AccountServer] " + operation + " -> " + status + (status == 200 ? "" : " " + answer));
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized JSONObject answer(String operation, JSONObject request) throws Refusal, JSONException {
		String app = request.optString("app");
		if (app.isEmpty()) {
			throw new Refusal(400, "no application id");
		}
		switch (operation) {
			case "register_email": {
				String email = request.optString("email");
				if (!email.contains("@")) {
					throw new Refusal(400, "invalid email");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				validationCodes.put(email, code);
				System.out.println("[AccountServer] mail to " + email + ": validation code " + code);
				return new JSONObject();
			}
			case "validate_device": {
				String email = request.optString("email");
				String code = validationCodes.get(email);
				if (code == null || !code.equals(request.optString("code"))) {
					throw new Refusal(403, "wrong validation code");
				}
				validationCodes.remove(email);
				Account account = accountsByEmail.get(email);
				if (account == null) {
					account = createAccount(email);
				}
				return login(account, app);
			}
			case "register_facebook": {
				JSONObject profile = facebookProfile(request.optString("fbtoken"));
				Account account = accountsByFacebookId.get(profile.getString("id"));
				String email = profile.optString("email");
				if (account == null && !email.isEmpty()) {
					account = accountsByEmail.get(email);
				}
				if (account == null) {
					account = createAccount(email.isEmpty() ? null : email);
				}
				linkFacebook(account, profile.getString("id"));
				return login(account, app);
			}
			case "refresh_facebook_friends": {
				Account account = accounts.get(request.optString("global_guid"));
				if (account == null || !request.optString("bid").equals(account.bids.get(app))) {
					throw new Refusal(403, "not signed in");
				}
				JSONObject profile = facebookProfile(request.optString("token"));
				linkFacebook(account, profile.getString("id"));
				JSONObject friends = profile.optJSONObject("friends");
				JSONArray list = friends == null ? null : friends.optJSONArray("data");
				for (int i = 0; list != null && i < list.length(); i++) {
					Account friend = accountsByFacebookId.get(list.getJSONObject(i).optString("id"));
					if (friend != null && friend != account) {
						befriend(account, friend);
					}
				}
				return new JSONObject();
			}
		}

		Account me = session(request, app);
		switch (operation) {
			case "update_data":
				for (int slot = 0; slot < SLOTS; slot++) {
					for (String key : new String[] { "data_" + slot, "p_data_" + slot }) {
						if (request.has(key)) {
							me.data.put(app + "/" + key, request.getString(key));
						}
					}
				}
				return new JSONObject();
			case "fetch_public_data":
			case "fetch_private_data": {
				String key = (operation.equals("fetch_public_data") ? "data_" : "p_data_") + slot(request);
				return forApp(app, new JSONObject().put(key, dataOf(me, app, key)));
			}
			case "fetch_public_data_by_list": {
				String key = "data_" + slot(request);
				JSONArray guids = request.getJSONArray("guids");
				JSONArray list = new JSONArray();
				for (int i = 0; i < guids.length(); i++) {
					Account account = accounts.get(guids.getString(i));
					String bid = account == null ? null : account.bids.get(app);
					list.put(new JSONObject().put(guids.getString(i), dataOf(account, app, key)).put("bid", bid == null ? "" : bid));
				}
				return forApp(app, new JSONObject().put(key, list));
			}
			case "get_friends":
				return forApp(app, new JSONObject().put("friendsList", new JSONArray(me.friends)));
			case "get_friend_requests":
				return forApp(app, new JSONObject().put("friendRequests", new JSONArray(me.friendRequests)));
			case "add_friend":
				befriend(me, other(request, me));
				return new JSONObject();
			case "add_friend_request": {
				Account other = other(request, me);
				if (me.friends.contains(other.guid)) {
					throw new Refusal(400, "already friends");
				}
				other.friendRequests.add(me.guid);
				return new JSONObject();
			}
			case "accept_friend_request":
			case "decline_friend_request": {
				Account other = other(request, me);
				if (!me.friendRequests.remove(other.guid)) {
					throw new Refusal(404, "no friend request from " + other.guid);
				}
				if (operation.equals("accept_friend_request")) {
					befriend(me, other);
				}
				return new JSONObject();
			}
			case "remove_friend": {
				Account other = other(request, me);
				if (!me.friends.remove(other.guid)) {
					throw new Refusal(404, "not a friend: " + other.guid);
				}
				other.friends.remove(me.guid);
				return new JSONObject();
			}
			default:
				throw new Refusal(404, "unknown operation");
		}
	}

	private Account createAccount(String email) {
		Account account = new Account();
		account.guid = UUID.randomUUID().toString();
		account.email = email;
		accounts.put(account.guid, account);
		if (email != null) {
			accountsByEmail.put(email, account);
		}
		return account;
	}

	private JSONObject login(Account account, String app) throws JSONException {
		String token = UUID.randomUUID().toString();
		account.tokens.add(token);
		String bid = account.bids.get(app);
		if (bid == null) {
			bid = UUID.randomUUID().toString();
			account.bids.put(app, bid);
		}
		return forApp(app, new JSONObject().put("bid", bid).put("token", token).put("global_guid", account.guid));
	}

	/** The Facebook user a token was granted to, as the Graph answers for it. */
	private JSONObject facebookProfile(String token) throws Refusal {
		GraphRequest request = GraphRequest.newMeRequest(new AccessToken(token), null);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,email,friends");
		request.setParameters(parameters);
		JSONObject profile = request.executeAndWait().getJSONObject();
		if (profile == null || !profile.has("id")) {
			throw new Refusal(403, "invalid Facebook token");
		}
		return profile;
	}

	private void linkFacebook(Account account, String facebookId) throws Refusal {
		Account linked = accountsByFacebookId.get(facebookId);
		if ((linked != null && linked != account) || (account.facebookId != null && !account.facebookId.equals(facebookId))) {
			throw new Refusal(403, "Facebook user belongs to another account");
		}
		account.facebookId = facebookId;
		accountsByFacebookId.put(facebookId, account);
	}

	/** The account that the request's session (guid, bid for the app, and a token) signs in to. */
	private Account session(JSONObject request, String app) throws Refusal {
		Account account = accounts.get(request.optString("global_guid"));
		if (account == null || !request.optString("bid").equals(account.bids.get(app))) {
			throw new Refusal(403, "not signed in");
		}
		String token = request.optString("token");
		if (request.optString("type").equals("facebook")) {
			if (account.facebookId == null || !account.facebookId.equals(facebookProfile(token).optString("id"))) {
				throw new Refusal(403, "not signed in");
			}
		} else if (!account.tokens.contains(token)) {
			throw new Refusal(403, "not signed in");
		}
		return account;
	}

	private Account other(JSONObject request, Account me) throws Refusal {
		Account other = accounts.get(request.optString("friend"));
		if (other == null || other == me) {
			throw new Refusal(404, "no such account: " + request.optString("friend"));
		}
		return other;
	}

	private static void befriend(Account a, Account b) {
		a.friends.add(b.guid);
		b.friends.add(a.guid);
		a.friendRequests.remove(b.guid);
		b.friendRequests.remove(a.guid);
	}

	private static int slot(JSONObject request) throws Refusal {
		int slot = request.optInt("slot", -1);
		if (slot < 0 || slot >= SLOTS) {
			throw new Refusal(400, "invalid slot " + request.opt("slot"));
		}
		return slot;
	}

	private static String dataOf(Account account, String app, String key) {
		String data = account == null ? null : account.data.get(app + "/" + key);
		return data == null ? "" : data;
	}

	private static JSONObject forApp(String app, JSONObject content) throws JSONException {
		return new JSONObject().put(app, content);
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("error", String.valueOf(message));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
