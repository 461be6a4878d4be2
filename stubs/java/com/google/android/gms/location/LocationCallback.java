package com.google.android.gms.location;

/** Stand-in for Play services' LocationCallback: receives location results. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
