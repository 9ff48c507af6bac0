// Stand-in for the ad SDK's AdRequest (not the real SDK): a plain value that the splash builds
// and hands to InterstitialAd.loadAd. It carries no network request.
package com.google.android.gms.ads;

public final class AdRequest {
    final boolean childDirected;

    private AdRequest(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static final class Builder {
        private boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(childDirected);
        }
    }
}
