// Stand-in for the Google Mobile Ads SDK, which cannot be reached here: every load fills at once with a blank ad.
package com.google.android.gms.ads;

public class AdError {
}
