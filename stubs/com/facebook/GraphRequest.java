// Stand-in for the Facebook SDK's GraphRequest (the Graph API, not rebuilt): a "me" request answers
// with the profile of the user its token was granted to (see AccessToken.grant), keeping the fields
// asked for that the profile has; a token Facebook never granted gets an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        String fields = parameters.getString("fields", "id,name");
        System.out.println("[Facebook] GET /me?fields=" + fields);
        JSONObject profile = accessToken == null ? null : AccessToken.profileOf(accessToken.getToken());
        if (profile == null) {
            return new GraphResponse(null, "invalid access token");
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (profile.has(field.trim())) {
                    me.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(me, null);
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        // The SDK sends the request on a background thread and calls back on the main thread,
        // while this stub runs the whole request on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }
}
