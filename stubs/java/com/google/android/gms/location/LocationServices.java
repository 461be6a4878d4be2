package com.google.android.gms.location;

import android.content.Context;

/** Stand-in for Play services' LocationServices: hands out the fused location client. */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
