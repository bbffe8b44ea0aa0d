// Stand-in for the Google Mobile Ads SDK, which cannot be reached here: every load fills at once with a blank ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
