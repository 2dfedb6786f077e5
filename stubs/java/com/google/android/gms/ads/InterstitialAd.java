/*
 * Stand-in for AdMob's full-screen ad (an ad service, not rebuilt): it accepts the unit id and
 * serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
