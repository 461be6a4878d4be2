package com.batch.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Batch SDK's Batch: the lifecycle calls do nothing, and an offer reaches the
 * unlock listener only through a test's call to Unlock.deliverOffer.
 */
public final class Batch {

    private static Config config;

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {

        private static BatchUnlockListener listener;

        public static void setUnlockListener(BatchUnlockListener unlockListener) {
            listener = unlockListener;
        }

        /** Test hook: hands the offer to the listener set by setUnlockListener, if any. */
        public static void deliverOffer(Offer offer) {
            if (listener != null) {
                listener.onRedeemAutomaticOffer(offer);
            }
        }
    }
}
