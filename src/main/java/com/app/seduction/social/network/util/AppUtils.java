package com.app.seduction.social.network.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.app.seduction.social.network.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AppUtils {

	/** Date types: 1 is the server's date and time, 2 its date alone, 3 a long localized date. */
	private static final String SERVER_DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String SERVER_DATE = "yyyy-MM-dd";
	/** What convertDate gives for a date and time; formatDate(String) shortens it. */
	private static final String DISPLAY_DATE = "dd/MM/yyyy";
	private static final String DISPLAY_DATETIME = DISPLAY_DATE + " HH:mm";

	/** A member whose last activity is more recent than this shows the "away" icon. */
	private static final long RECENT_ACTIVITY_MS = 24L * 60 * 60 * 1000;

	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";

	// ---- dates ----

	/**
	 * Type 1 reads "yyyy-MM-dd HH:mm:ss", type 2 "yyyy-MM-dd"; single digits are accepted, so
	 * "1990-3-5" is 5 March 1990. Null or unreadable text gives null.
	 */
	public static Date parseDate(String text, int type) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(type == 1 ? SERVER_DATETIME : SERVER_DATE, Locale.US).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** Full years from the birth date to today; -1 when there is no date. */
	public static int getAge(Date birthDate) {
		if (birthDate == null) {
			return -1;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthDate);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/** The age shown for a birth date, "?" when it is unknown. */
	public static String formatAge(Date birthDate) {
		int age = getAge(birthDate);
		return age < 0 ? "?" : Integer.toString(age);
	}

	/** Type 1 and 2 give the server forms, type 3 a long date in the device language; null gives "". */
	public static String formatDate(Date date, int type) {
		if (date == null) {
			return "";
		}
		if (type == 3) {
			return DateFormat.getDateInstance(DateFormat.LONG).format(date);
		}
		return new SimpleDateFormat(type == 1 ? SERVER_DATETIME : SERVER_DATE, Locale.US).format(date);
	}

	/** A server date (type as in parseDate) as "dd/MM/yyyy HH:mm"; "" when unreadable. */
	public static String convertDate(String serverDate, int type) {
		Date date = parseDate(serverDate, type);
		return date == null ? "" : new SimpleDateFormat(DISPLAY_DATETIME, Locale.US).format(date);
	}

	/** Shortens a convertDate result: today's dates show the time alone. */
	public static String formatDate(String displayDate) {
		String today = new SimpleDateFormat(DISPLAY_DATE, Locale.US).format(new Date());
		if (displayDate != null && displayDate.startsWith(today + " ")) {
			return displayDate.substring(today.length() + 1);
		}
		return displayDate;
	}

	// ---- distance, language, device ----

	/** Kilometres as text: one decimal under 10 km, whole numbers above. */
	public static String formatDistance(double km) {
		if (km < 10) {
			return String.format(Locale.US, "%.1f", km);
		}
		return Long.toString(Math.round(km));
	}

	/** "M" (miles) where the device's country uses miles, "KM" elsewhere. */
	public static String getDistanceUnit() {
		String country = Locale.getDefault().getCountry();
		if ("US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country)) {
			return "M";
		}
		return "KM";
	}

	/** Two-letter language of the device, e.g. "fr". */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Time zone id of the device, e.g. "Europe/Paris". */
	public static String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	public static String getDeviceId(Context context) {
		return orDefault(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return info == null ? 0 : info.versionCode;
	}

	/** e.g. "Google Pixel 7 | Android 13 (33) | v2.1 (21)". */
	public static String getDeviceInfo(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return Build.MANUFACTURER + " " + Build.MODEL + " | Android " + Build.VERSION.RELEASE
				+ " (" + Build.VERSION.SDK_INT + ")"
				+ (info == null ? "" : " | v" + info.versionName + " (" + info.versionCode + ")");
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// ---- text ----

	public static boolean isNotEmpty(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** The value, or defaultValue when it is null or blank. */
	public static String orDefault(String value, String defaultValue) {
		return isNotEmpty(value) ? value : defaultValue;
	}

	/** Cuts text longer than limit to limit characters followed by "..."; null gives "". */
	public static String truncate(String text, int limit) {
		if (text == null) {
			return "";
		}
		return text.length() > limit ? text.substring(0, limit) + "..." : text;
	}

	/** A random number from min to max, both included. */
	public static int randomBetween(int min, int max) {
		return min + new Random().nextInt(max - min + 1);
	}

	// ---- status and badge icons ----

	/**
	 * Online members get icon_online, members active within the last day icon_away, others null
	 * (no icon).
	 */
	public static Integer getStatusIcon(Boolean online, Date lastActivity) {
		if (online != null && online) {
			return R.drawable.icon_online;
		}
		if (lastActivity != null && System.currentTimeMillis() - lastActivity.getTime() < RECENT_ACTIVITY_MS) {
			return R.drawable.icon_away;
		}
		return null;
	}

	/** Shows the icon from getStatusIcon, or hides the view when there is none. */
	public static void setStatusIcon(ImageView view, Integer iconId) {
		if (iconId == null) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setImageResource(iconId);
			view.setVisibility(View.VISIBLE);
		}
	}

	/** Premium members (level above 0) show the star badge; others none. */
	public static void setBadgeIcon(ImageView view, Integer premiumLevel) {
		setStatusIcon(view, premiumLevel != null && premiumLevel > 0 ? Integer.valueOf(R.drawable.icon_star1) : null);
	}

	// ---- other apps: links, sharing, mail, store ----

	/** The page link for the Facebook app when it is installed, else the web page. */
	public static String getFacebookUri(Context context) {
		if (getPackageInfo(context, FACEBOOK_PACKAGE) != null) {
			return "fb://facewebmodal/f?href=" + AppPrefs.facebookUrl;
		}
		return AppPrefs.facebookUrl;
	}

	/** The profile link for the Twitter app when it is installed, else the web page. */
	public static String getTwitterUri(Context context) {
		if (getPackageInfo(context, TWITTER_PACKAGE) != null) {
			return "twitter://user?screen_name=" + AppPrefs.twitterHandle;
		}
		return AppPrefs.twitterUrl;
	}

	/** Shares the invitation text (R.string.message_share1 with the member's name) through a chooser. */
	public static void share(Context context, Resources resources, String name) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
				.putExtra(Intent.EXTRA_TEXT, String.format(resources.getString(R.string.message_share1), name));
		Intent chooser = Intent.createChooser(send, resources.getString(R.string.app_name));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Shares a link (the app's store page when url is empty) through the Facebook app, or the
	 * Facebook web share page when the app is missing.
	 */
	public static void shareOnFacebook(Activity activity, int requestCode, String text, String url) {
		String link = isNotEmpty(url) ? url : STORE_URL + activity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_PACKAGE)
				.putExtra(Intent.EXTRA_TEXT, isNotEmpty(text) ? text + " " + link : link);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)));
		}
		start(activity, intent, requestCode);
	}

	/** Shares the app's name and store link with one app, or through a chooser when it is missing. */
	public static void shareWithApp(Activity activity, String packageName, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
				.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " "
						+ STORE_URL + activity.getPackageName());
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent = Intent.createChooser(intent.setPackage(null), null);
		}
		start(activity, intent, requestCode);
	}

	/**
	 * Sends a text by SMS (way 1, "to" is a phone number, may be empty) or by mail (way 2, "to"
	 * is an address, may be empty); with chooser the user picks the app.
	 */
	public static void shareText(Activity activity, String subject, String text, String to, int way, boolean chooser) {
		Intent intent;
		if (way == 1) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(to)));
			intent.putExtra("sms_body", text);
		} else {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		start(activity, chooser ? Intent.createChooser(intent, subject) : intent, -1);
	}

	/** Starts the installed app, or opens its store page when it is not installed. */
	public static void openApp(Activity activity, String packageName, int requestCode) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch == null) {
			openStore(activity, packageName, requestCode);
		} else {
			start(activity, launch, requestCode);
		}
	}

	/** Opens the app's page in the store app (market://), or on the web when there is none. */
	public static void openStore(Activity activity, String packageName, int requestCode) {
		try {
			activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), requestCode);
		} catch (ActivityNotFoundException e) {
			start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)), requestCode);
		}
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			MessageHelper.showAppToast(activity.getString(R.string.message_failed));
		}
	}
}
