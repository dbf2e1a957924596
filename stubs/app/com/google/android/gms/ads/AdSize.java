// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here; see README): an ad's
// size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
