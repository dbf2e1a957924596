// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here; see README): a request
// carries nothing, since no ad network exists on this machine.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * This stub ignores the device id, unlike the SDK, which marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
