package com.pelvarel.dagandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        // if referrer doesn't have "?" inside, then add it
        // Uri.parse() is able to handle "a?b=1" and "?a=1&b=2" formats
        // for example, getQueryParameter("b") return "2" in "?a=1&b=2" and null in "aaaa"
        // "referrer:/" goes first, so that a ':' in the referrer can't make the URI opaque
        try {
            Uri uri = Uri.parse("referrer:/" + (referrer.contains("?") ? referrer : "?" + referrer));

            if (uri.getQueryParameter("utm_source") != null && uri.getQueryParameter("utm_source").equals("self")) {
                String userId = uri.getQueryParameter("utm_term");
                if (userId != null && !userId.trim().equals("")) {
                    context.getSharedPreferences("com.pelvarel.dagandroid", Context.MODE_PRIVATE)
                            .edit()
                            .putString("passedUserId", userId.trim())
                            .apply();

                    // Sending immediately if app is already started
                    if (DAGActivity.mainActivity != null && DAGActivity.mainActivity.webAppStarted) {
                        // Otherwise the stored passedUserId waits for the app to read it.
                        DAGActivity.mainActivity.TryPassUserId();
                    }
                }
                // A self referral ends here and never reaches refCode, even when utm_term is
                // blank.
                return;
            }
        } catch (Exception e) {
            // A null referrer throws on contains() and lands in this catch, so nothing is stored
            // for it.
            return;
        }

        // Any other referrer is saved unparsed, exactly as received.
        context.getSharedPreferences("com.pelvarel.dagandroid", Context.MODE_PRIVATE)
                .edit()
                .putString("refCode", referrer)
                .apply();
    }
}
