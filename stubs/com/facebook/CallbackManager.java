/*
 * Stand-in for the Facebook sign-in SDK (a sign-in service that can't be had here; not the real SDK).
 * Nobody is signed in, so a log-in is cancelled, unless a test has called LoginManager.setTestAccount.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
