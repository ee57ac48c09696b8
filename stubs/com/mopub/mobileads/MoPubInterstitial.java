/*
 * Stand-in for the MoPub SDK's interstitial, which no registry serves: it never has an ad.
 * Only the members that the app calls.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubInterstitial {
    private final String adUnitId;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        Log.d("MoPubInterstitial", "load " + adUnitId + ": no ad");
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
