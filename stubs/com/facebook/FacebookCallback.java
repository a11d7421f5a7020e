/*
 * Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here; not the real SDK).
 * Nobody is signed in, so a log-in is cancelled, unless a test has called LoginManager.setTestAccount.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
