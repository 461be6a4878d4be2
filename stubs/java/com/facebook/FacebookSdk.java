package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's FacebookSdk: initialisation needs nothing here. */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
