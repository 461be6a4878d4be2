/*
 * Gets one location fix for the screens that extend this class. On each resume it checks the fine
 * location permission and the helper's GPS check, then asks the fused provider for high-accuracy
 * updates on the main looper and shows a loading dialog. The first non-empty result stops the
 * updates, dismisses the dialog, stores latitude and longitude in the application object and calls
 * onLocationReady. A refused permission or a failed GPS check calls onLocationUnavailable instead.
 * Updates are removed on every pause and requested again on the next resume.
 */
package com.app.seduction.social.network.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.service.LocationNetworkHelper;
import com.app.seduction.social.network.util.DialogUtils;
import com.app.seduction.social.network.view.AnimatedProgressDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public abstract class LocationActivity extends BaseActivity {

    protected LocationNetworkHelper locationHelper;
    // gps parameters
    protected FusedLocationProviderClient locationClient;
    protected LocationRequest locationRequest;
    protected LocationCallback locationCallback;
    /**
     * Created in startLocationUpdates and dismissed by the first usable fix or by onDestroy.
     */
    protected AnimatedProgressDialog loadingDialog;
    /**
     * The same code is passed to requestPermissions and checked in onRequestPermissionsResult, so
     * the reply is matched to this request.
     */
    private final int locationRequestCode = 123;
    // Set when the location permission is refused, so the resume that follows the permission
    // dialog does not ask again.
    private boolean permissionRefused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // helper
        locationHelper = new LocationNetworkHelper(this);
        // gps parameters
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks for a fix every 30 000 ms and accepts one as often as every 5 000 ms, although the
        // callback stops after the first usable fix.
        locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30 * 1000)
                .setFastestInterval(5 * 1000);

        // location listener
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // when location changed
                if (locationResult == null || locationResult.getLocations().size() == 0) {
                    // Empty results are skipped and updates keep running, so the wait goes on
                    // until a result holds at least one location.
                    return;
                }

                // remove observer
                stopLocationUpdates();
                // front
                DialogUtils.dismiss(loadingDialog);
                // handle location
                handleLocation(locationResult.getLocations().get(0));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is used only once: the resume right after a refusal skips the request, and
        // later resumes ask again.
        if (permissionRefused) {
            permissionRefused = false;
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal falls back to what subclasses do without a location.
        if (requestCode == locationRequestCode
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // An empty grantResults, as when the request is interrupted, counts the same as a
            // denial.
            permissionRefused = true;
            onLocationUnavailable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are stopped while the screen is hidden, and onResume requests them again.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        // front
        DialogUtils.dismiss(loadingDialog);
        // super
        super.onDestroy();
    }

    protected void startLocationUpdates() {
        // On API 23 and later without fine location, this asks for it and returns without starting
        // updates. The permission dialog pauses the activity, so onResume retries once it closes
        // with the permission granted; a refusal ends in onLocationUnavailable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);

            // When no rationale is due, which is the case on a first request and after a denial
            // with do not ask again, the helper's own GPS permission dialog is also shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                locationHelper.showGpsPermissionDialog(this);
            return;
        }

        // checkGpsEnabled is called with true, and a false result ends the attempt without
        // starting updates.
        if (!locationHelper.checkGpsEnabled(true)) {
            onLocationUnavailable();
            return;
        }

        // start listening for gps
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        // progress
        loadingDialog = new AnimatedProgressDialog(this, "launchGetLocalisation", R.drawable.icon_loading, R.drawable.icon_gen_back,
                R.string.message_ws_find_position, 5000);
        loadingDialog.show();
    }

    protected void stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * The coordinates and hasLocationFix are set before onLocationReady, so subclasses can read
     * them from the application object.
     */
    protected void handleLocation(Location location) {
        MyApplication.getInstance().setLatitude(location.getLatitude());
        MyApplication.getInstance().setLongitude(location.getLongitude());
        MyApplication.getInstance().hasLocationFix = true;
        onLocationReady();
    }

    // when gps is not available
    abstract void onLocationUnavailable();

    /**
     * Called once handleLocation has stored the fix, on the main looper that delivers the updates.
     */
    abstract void onLocationReady();
}
