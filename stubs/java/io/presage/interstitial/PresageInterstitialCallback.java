package io.presage.interstitial;

/** Stand-in for the Presage SDK's PresageInterstitialCallback: an interstitial's events. */
public interface PresageInterstitialCallback {

    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);
}
