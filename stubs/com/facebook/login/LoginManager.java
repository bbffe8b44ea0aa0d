// Stand-in for the Facebook SDK, which cannot be reached here: no account is signed in unless a caller sets a Profile.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in the current profile, if any; with none the sign-in is cancelled. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) callback.onSuccess(new LoginResult(new AccessToken(profile)));
        else callback.onCancel();
    }
}
