/*
 * Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here; not the real SDK).
 * Nobody is signed in, so a log-in is cancelled, unless a test has called LoginManager.setTestAccount.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;
    final JSONObject account;

    public AccessToken(JSONObject account) { this.account = account; }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        Profile.current = token == null ? null
                : new Profile(token.account.optString("first_name") + " " + token.account.optString("last_name"));
    }
}
