package io.presage.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Presage SDK's PresageInterstitial: no ad ever fills; a load reports "not
 * available" to the callback on the main looper.
 */
public class PresageInterstitial {

    private PresageInterstitialCallback callback;

    public PresageInterstitial(Context context) {
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdNotAvailable();
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
