/*
 * Handles Firebase Cloud Messaging callbacks: a new registration token is posted to the server,
 * and each incoming data message becomes a system notification, a launcher badge and an app-wide
 * broadcast. onNewToken calls sendTokenToServer, which builds the form and calls postRegisterCloud
 * only when the application has a current member. The server's reply then decides whether the
 * "sentTokenToServer" preference is set. onMessageReceived pulls the text out of the payload and
 * gives the same string to showNotification and broadcastRefresh.
 */
package com.app.seduction.social.network.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.SplashScreenActivity;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.MessageHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned again on every showNotification call.
     */
    private NotificationManager notificationManager;

    @Override
    public void onNewToken(String token) {
        // With no current member nothing is sent here and nothing is recorded.
        sendTokenToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

        // Check if message contains a data payload.
        String mymessage = "";
        // Only a data payload produces a notification. A message with only a notification payload
        // is logged below and nothing more.
        if (message.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + message.getData());

            try {
                // The "message" entry is itself a JSON string whose "mymessage" field holds the
                // text. If parsing fails, mymessage stays empty and the notification, badge and
                // broadcast still go out with "".
                JSONObject json = new JSONObject(message.getData().get("message"));
                mymessage = json.getString("mymessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showNotification(mymessage);
            // update the launcher badge count
            ShortcutBadger.applyCount(this, 1);
            broadcastRefresh(getApplicationContext(), mymessage);
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
        }

    }

    /* refresh discuss list */
    static void broadcastRefresh(Context context, String msg) {
        Intent intent = new Intent("refresh_discuss");
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }

    private void showNotification(String msg) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "APP_SEDUCTION_V2_PREF";
            CharSequence name = "APP_SEDUCTION_V2_PREF";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        // launch app on notification click
        Intent i = new Intent(this, SplashScreenActivity.class);
        i.putExtra("notificationExtra", 1);
        // If SplashScreenActivity is already in the task, the activities above it are finished
        // instead of a new copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_ONE_SHOT this PendingIntent can be sent only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        String title = getResources().getString(R.string.app_name);
        String subject = MessageHelper.getNotificationText(msg);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "APP_SEDUCTION_V2_PREF")
                .setSmallIcon(R.drawable.logo_as2_144)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subject))
                .setContentText(subject)
                .setAutoCancel(true)
                .setContentIntent(pi);

        // Each effect is on unless the user stored false for its key.
        boolean vibrationEnabled = AppPrefs.getBoolean(this, "PREF_VIBRATE_NOTIF", true);
        boolean ledEnabled = AppPrefs.getBoolean(this, "PREF_LED_NOTIF", true);
        boolean soundEnabled = AppPrefs.getBoolean(this, "PREF_SOUND_NOTIF", true);

        /* can set notifications settings to 'On' or 'Off' */
        if (vibrationEnabled) {
            // The values alternate wait and vibrate times in milliseconds: wait 200, vibrate 200,
            // wait 200, vibrate 200, wait 200.
            builder.setVibrate(new long[] { 200, 200, 200, 200, 200 });
        }
        if (ledEnabled) {
            // The LED is lit for 3000 ms and then off for 3000 ms.
            builder.setLights(0xffff00ff, 3000, 3000);
        }
        if (soundEnabled) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // Create the notification
        Notification n = builder.build();
        // The id is always 1, so a new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1, n);

    }

    /**
     * Sends the new token to the server when a current member exists.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {

        MyApplication app = (MyApplication) getApplication();
        // Any exception while reading the member or building the form is printed, and the token
        // goes unsent.
        try {
            if (app.getCurrentMember() != null) {
                String deviceId = AppUtils.getDeviceId(getApplicationContext());
                int version = AppUtils.getAppVersionCode(getApplicationContext());
                RequestBody formBody = new FormEncodingBuilder()
                        .add("os", "1")
                        .add("version_app", Integer.toString(version))
                        .add("device_id", deviceId)
                        .add("cloud_id", token)
                        .build();

                postRegisterCloud(formBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postRegisterCloud(RequestBody body) {

        // ApiCallback is an inner class of the ApiClient instance, hence the instance.new form;
        // "postRegisterCloud" is passed to its constructor.
        ApiClient.getInstance(this).registerCloud(this, body, ApiClient.getInstance(this).new ApiCallback("postRegisterCloud") {

            @Override
            public void onResponse(Response res) {

                try {
                    if (res.isSuccessful()) {

                        String strResponse = res.body().string();

                        JSONObject json = new JSONObject(strResponse);

                        // getString throws JSONException if either key is missing, which lands in
                        // the JSON catch below with nothing saved.
                        String error = json.getString("error");
                        String message = json.getString("message");

                        // Comparing with the string "false" matches both a JSON boolean false and
                        // the text "false", because getString turns booleans into text.
                        if ("false".equals(error)) {

                            // if everything is ok, we know that the token has been sent.
                            AppPrefs.saveBoolean(getApplicationContext(), "sentTokenToServer", true);

                        } else {
                            MessageHelper.showAppToast("Register cloud error, try to relaunch the app in order to be subscribed to notification");
                        }

                    } else {
                        // A response that is not successful reports an HTTP error with the
                        // callback's tag and the status code.
                        MessageHelper.showHttpError(tag, res.code());
                    }
                } catch (JSONException e) {
                    Log.e("MyFirebaseMsgService", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after every branch, including the caught exceptions, so the parent
                // callback sees each response.
                super.onResponse(res);
            }

        });
    }

}
