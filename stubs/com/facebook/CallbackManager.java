// Stand-in for the Facebook SDK, which cannot be reached here: no account is signed in unless a caller sets a Profile.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** No Facebook activity runs here, so there is no result of one to handle. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
