// Stand-in for the Facebook SDK's GraphResponse: the object a Graph request answered with, or the
// error it failed with.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    /**
     * Keeps the error as a plain string, where the SDK's GraphResponse keeps a
     * FacebookRequestError.
     */
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** Null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
