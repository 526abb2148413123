// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt). It also plays
// Facebook's side of a token: the tokens granted at login, each with the profile of the user it was
// granted to, which the Graph (GraphRequest) answers from.
package com.facebook;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccessToken {
    private static final Map<String, JSONObject> granted = new HashMap<>();
    private static AccessToken currentAccessToken;

    private final String token;

    /**
     * The Facebook SDK's AccessToken has no one-argument constructor; its public one also takes
     * the application id, user id, permission sets, token source and dates.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    /** Grants a new token to the user with this profile (the Graph's "me" object). */
    public static synchronized AccessToken grant(JSONObject profile) {
        AccessToken accessToken = new AccessToken("fb-" + UUID.randomUUID());
        granted.put(accessToken.token, profile);
        return accessToken;
    }

    static synchronized JSONObject profileOf(String token) {
        return granted.get(token);
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Trackers hear of the change when the token is another than the current one. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = currentAccessToken;
            currentAccessToken = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
        }
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
