/*
 * Shows at most one local notification per calendar day, and only when a broadcast carries this
 * app's own package name in its "myPackage" extra. The day of the last notification is kept in
 * AppPrefs as a dd/MM/yyyy string. When nothing is stored it defaults to yesterday, so the first
 * qualifying broadcast always passes the check. The notification uses a high-importance channel on
 * Android O and later, shows one of four random texts with a big picture, and opens the splash
 * screen through a built back stack.
 */
package com.app.seduction.social.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.app.seduction.social.network.activity.SplashScreenActivity;
import com.app.seduction.social.network.util.AppPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * The pattern holds only the day, so any two times on the same calendar day format to equal
	 * strings; onReceive relies on this for its once-per-day string comparison.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		// DATES d aujourd'hui et d'hier
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String yesterdayDate = formatDate(yesterday.getTime());
		String todayDate = formatDate(Calendar.getInstance().getTime());

		// DATE OF SEND ? & MY PACKAGE RECEIVED ?
		String lastNotifDate = AppPrefs.getString(context, "PREF_DATE_NOTIF", yesterdayDate);
		// A broadcast without this extra gives null and is ignored, as is one naming any other
		// package.
		String mySenderPackage = intent.getStringExtra("myPackage");
		String myPackage = context.getApplicationContext().getPackageName();

		// Example: if the stored date equals today's string, nothing happens; if it holds an
		// earlier day and the extra matches the package, the notification is built and today is
		// stored.
		if (!todayDate.equals(lastNotifDate) && mySenderPackage != null && mySenderPackage.equals(myPackage)) {
			// Today is stored before the notification is built, so an exception later in this
			// block still counts as today's notification and is not retried until tomorrow.
			AppPrefs.saveString(context, "PREF_DATE_NOTIF", todayDate);

			this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channels exist only from API 26. Creating a channel whose id already exists does not
			// create a second one, so running this on every notification is allowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelid = "APP_SEDUCTION_V2_PREF";
				String channelName = "APP_SEDUCTION_V2_PREF";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(channelid, channelName, importance);
				this.notificationManager.createNotificationChannel(mChannel);
			}

			Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the parent activities declared for SplashScreenActivity, so that Back from the
			// opened screen follows that chain rather than leaving the app.
			stackBuilder.addParentStack(SplashScreenActivity.class);
			stackBuilder.addNextIntent(notificationIntent);

			String message = context.getResources().getString(randomNotifTextRes());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int requestID = 0;
			// Because the request code is fixed at 0 and FLAG_UPDATE_CURRENT is set, each
			// notification reuses and updates the same PendingIntent instead of creating a new
			// one.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT);
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "APP_SEDUCTION_V2_PREF")
					.setSmallIcon(R.drawable.logo_as2_144)
					.setContentTitle("APP-SEDUCTION")
					.setContentText(message)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setAutoCancel(true)
					.setSound(uri)
					.setVibrate(new long[] { 0, 100, 1000, 100 })
					.setLights(Color.MAGENTA, 3000, 3000)
					.setContentIntent(pendingIntent);

			Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_as2);
			NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);
			bigPicStyle.setSummaryText(message);
			builder.setStyle(bigPicStyle);
			// The id is fixed, so a new notification replaces one from this receiver that is still
			// shown rather than stacking beside it.
			int id = 2;
			this.notificationManager.notify(id, builder.build());
		}
	}

	/**
	 * Uses the same day-only pattern that onReceive compares.
	 */
	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	private int randomNotifTextRes() {
		// nextInt(4) returns 0 to 3, so nbr is 1 to 4 and each of the four texts is equally
		// likely.
		int nbr = new Random().nextInt(4) + 1;

		return nbr == 1 ? R.string.notif_text_1
				: nbr == 2 ? R.string.notif_text_2
				: nbr == 3 ? R.string.notif_text_3
				: nbr == 4 ? R.string.notif_text_4
				: R.string.notif_text_3;
	}

}
