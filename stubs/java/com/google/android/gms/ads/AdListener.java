package com.google.android.gms.ads;

/** Stand-in for AdMob's AdListener: told when an interstitial failed to load or closed. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
