// Stand-in for the Facebook SDK, which cannot be reached here: no account is signed in unless a caller sets a Profile.
package com.facebook;

public class FacebookException extends RuntimeException {
}
