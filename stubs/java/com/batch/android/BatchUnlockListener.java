package com.batch.android;

/** Stand-in for the Batch SDK's BatchUnlockListener: told about a redeemed offer. */
public interface BatchUnlockListener {

    void onRedeemAutomaticOffer(Offer offer);
}
