// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here; see README): the
// listener the stand-in's AdView and InterstitialAd report to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
