package com.app.seduction.social.network.activity;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

/**
 * This is the broadcast receiver for handling the result of photo uploads done
 * through Facebook's FacebookDialog app call mechanism.
 * <p>
 * Note that if you plan to use a broadcast receiver like this one, you will
 * need to add a corresponding &lt;receiver&gt; element to your
 * AndroidManifest.xml.
 */
public class HelloFacebookBroadcastReceiver extends
        FacebookBroadcastReceiver {

    /**
     * Only logs at debug level. action and extras are not read, and nothing is shown to the user.
     */
    @Override
    protected void onSuccessfulAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        Log.d("HelloFacebook", String.format(
                "Photo uploaded by call "
                        + appCallId
                        + " succeeded."));

    }

    /**
     * Logs the failure at debug level only. Nothing is retried or shown.
     */
    @Override
    protected void onFailedAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        Log.d("HelloFacebook", String.format(
                "Photo uploaded by call "
                        + appCallId
                        + " failed."));

    }
}
