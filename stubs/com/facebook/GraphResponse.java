/*
 * Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here; not the real SDK).
 * Nobody is signed in, so a log-in is cancelled, unless a test has called LoginManager.setTestAccount.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) { this.json = json; }

    public JSONObject getJSONObject() { return json; }
}
