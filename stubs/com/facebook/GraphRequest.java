// Stand-in for the Facebook SDK, which cannot be reached here: no account is signed in unless a caller sets a Profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A "me" request, answered from the signed-in profile. */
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

    /** Answers later on the caller's thread, as a request over the network does, with the profile's fields that the "fields" parameter names. */
    public void executeAsync() {
        Profile profile = accessToken.getProfile();
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                switch (field) {
                    case "id": me.put(field, profile.getId()); break;
                    case "first_name": me.put(field, profile.getFirstName()); break;
                    case "last_name": me.put(field, profile.getLastName()); break;
                    case "name": me.put(field, profile.getName()); break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.myLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
    }
}
