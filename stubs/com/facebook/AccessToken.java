// Stand-in for the Facebook SDK, which cannot be reached here: no account is signed in unless a caller sets a Profile.
package com.facebook;

/** Signs in the profile it was made for. */
public class AccessToken {
    private final Profile profile;

    public AccessToken(Profile profile) {
        this.profile = profile;
    }

    Profile getProfile() {
        return profile;
    }
}
