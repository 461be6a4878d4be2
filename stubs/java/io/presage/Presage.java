package io.presage;

import android.content.Context;

/** Stand-in for the Presage SDK's Presage: starting needs nothing here. */
public class Presage {

    private static final Presage instance = new Presage();

    public static Presage getInstance() {
        return instance;
    }

    public void start(String assetKey, Context context) {
    }
}
