/*
 * Checks network connectivity and GPS state for an Activity and, when a check fails, opens an
 * AlertDialog that leads the user to the matching system settings screen. Both check methods
 * return a boolean and show their dialog as a side effect, so a caller only has to stop on false
 * because the dialog is already up. The GPS dialogs cast their Context to Activity to start the
 * settings screens, so they need an Activity. System services and resources for the checks all
 * come from the Activity given to the constructor.
 */
package com.app.seduction.social.network.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.util.MessageHelper;

public class LocationNetworkHelper {

    /**
     * Set once by the constructor; the checks use it for system services and resources, and it
     * hosts the dialogs they open.
     */
    Activity activity;
    /**
     * Fetched again on every checkGpsEnabled call, so it stays null until the first call.
     */
    LocationManager locationManager;

    public LocationNetworkHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when an active network exists and reports connected. Otherwise it shows
     * the no-internet dialog and then returns false, so each failing call opens another dialog.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            showNoInternetDialog(activity);
            return false;
        }
    }

    public boolean checkGpsEnabled(boolean showGpsWarning) {

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        // isProviderEnabled may throw; any exception leaves gpsEnabled false, which counts as
        // disabled below.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // treat the provider as disabled
        }

        // Whether the device has a GPS receiver decides which case applies. A device without one
        // is never blocked.
        boolean hasGpsHardware = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        // A device without GPS hardware gets only a toast, and only when the caller passes
        // showGpsWarning as true.
        if (!hasGpsHardware && showGpsWarning) {
            MessageHelper.showAppToast(activity.getResources().getString(R.string.message_gps_tablet));
        }
        // Cases: no GPS hardware gives true whatever the provider state; hardware with the
        // provider enabled gives true; hardware with the provider disabled shows the dialog and
        // gives false.
        if (!gpsEnabled && hasGpsHardware) {
            showGpsDisabledDialog(activity);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The positive button opens
     * the location source settings and the negative one only closes. The click handler casts the
     * context to Activity, so any other Context throws ClassCastException when the button is
     * tapped.
     */
    public void showGpsDisabledDialog(final Context context) {

        String msg = context.getResources().getString(R.string.message_gps_disabled);
        String positiveBtn = context.getResources().getString(R.string.message_enable_gps);
        String negativeBtn = context.getResources().getString(R.string.message_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity) context).startActivity(callGPSSettingIntent);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works like showGpsDisabledDialog, but the positive button opens this app's details screen,
     * found through a "package" URI built from the context's package name. It is started for a
     * result with request code 1, so the Activity's onActivityResult sees the return under that
     * code.
     */
    public void showGpsPermissionDialog(final Context context) {

        String msg = context.getResources().getString(R.string.message_gps_perm_disabled);
        String positiveBtn = context.getResources().getString(R.string.message_enable_gps_perm);
        String negativeBtn = context.getResources().getString(R.string.message_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        appDetailsIntent.setData(uri);
                        ((Activity) context).startActivityForResult(appDetailsIntent, 1);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike the GPS dialogs, this one can be cancelled, so back or an outside touch closes it
     * without opening any settings screen.
     */
    private void showNoInternetDialog(final Context context) {

        String msg = context.getResources().getString(R.string.message_internet_disabled);
        String positiveBtn = context.getResources().getString(R.string.message_enable_internet);
        String negativeBtn = context.getResources().getString(R.string.message_enable_wifi);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // The positive button targets the mobile network settings screen by
                        // explicit component, or the system's own where the phone app has none.
                        // The negative button opens Wi-Fi settings.
                        ComponentName cn = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
                        Intent in = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        in.addCategory(Intent.ACTION_MAIN);
                        in.setComponent(cn);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(in);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }

                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

                // Started without the new-task flag, so this path relies on the context being an
                // Activity.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);

                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
