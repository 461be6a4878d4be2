/*
 * Shows a welcome dialog on the first launch and, later, a prompt to rate the app, keeping the
 * launch count and first-launch time in AppPrefs. showRatingIfNeeded counts a launch on every
 * call; key 0 may show the welcome and key 1 may show the rating prompt. Both dialogs are built in
 * code as a vertical LinearLayout with blue buttons. The rate and no buttons store
 * PREF_RATE_DONT_SHOW so the prompt stops; later only dismisses.
 */
package com.app.seduction.social.network.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;

public class AppRatingHelper
{
	/**
	 * context is cast to Activity before any dialog is shown, so a context that is not an Activity
	 * fails once a dialog is due.
	 */
	public static void showRatingIfNeeded(Context context, Resources resources, int key)
	{
		boolean rateDontShow = AppPrefs.getBoolean(context, "PREF_RATE_DONT_SHOW", false);

		long nbLaunch = AppPrefs.getLong2(context, "PREF_NB_LAUNCH", 0L);
		Long dateFirstLaunch = AppPrefs.getLong2(context, "PREF_DATE_FIRST_LAUNCH", 0L);

		AppPrefs.saveLong(context, "PREF_NB_LAUNCH", nbLaunch + 1L);

		// The welcome runs before the rateDontShow check, so declining a rating never hides it.
		// Storing the date first makes it show only once.
		if(key == 0 && dateFirstLaunch == 0)
		{
			dateFirstLaunch = System.currentTimeMillis();

			AppPrefs.saveLong(context, "PREF_DATE_FIRST_LAUNCH", dateFirstLaunch);

			if(!((Activity) context).isFinishing())
				showWelcomeDialog(context, resources);
		}

		if(rateDontShow) return;

		// Launch count checked is the one read before this launch was counted
		if(key == 1 && nbLaunch >= 7)
		{
			// 1000*60*60*24*3 = 259,200,000 ms, which is three days and still fits in an int. If
			// key 1 runs before any key 0 call, dateFirstLaunch is 0 and only the launch count
			// matters.
			if(System.currentTimeMillis() >= dateFirstLaunch + 1000 * 60 * 60 * 24 * 3)
			{
				if(!((Activity) context).isFinishing())
					showRatingDialog(context, resources);
			}
		}
	}

	public static void showRatingDialog(final Context context, Resources resources)
	{
		final String TEXT_RATE = resources.getString(R.string.rate_app);
		final String TEXT_BODY = resources.getString(R.string.rate_app_text);
		final String TEXT_LATER = resources.getString(R.string.rate_app_later);
		final String TEXT_NO = resources.getString(R.string.rate_app_no);

		final Dialog dialogRate = new Dialog(context);
		dialogRate.setTitle(TEXT_RATE);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(context);
		textView.setText(TEXT_BODY);
		textView.setPadding(4, 50, 4, 50);

		ll.addView(textView);

		// One LayoutParams with 20 px margins is shared by all three buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 20, 20, 20);

		Button btRate = new Button(context);
		btRate.setTextColor(Color.WHITE);
		btRate.setLayoutParams(lp);
		btRate.setBackgroundResource(R.drawable.shape_corner_button_blue);
		btRate.setText(TEXT_RATE);
		btRate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String packageName = MyApplication.getAppContext().getPackageName();
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName)
				));
				dialogRate.dismiss();

				AppPrefs.saveBoolean(context, "PREF_RATE_DONT_SHOW", true);
			}
		});
		ll.addView(btRate);

		Button btNoRate = new Button(context);
		btNoRate.setTextColor(Color.WHITE);
		btNoRate.setBackgroundResource(R.drawable.shape_corner_button_blue);
		btNoRate.setLayoutParams(lp);
		btNoRate.setText(TEXT_NO);
		btNoRate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppPrefs.saveBoolean(context, "PREF_RATE_DONT_SHOW", true);

				dialogRate.dismiss();
			}
		});
		ll.addView(btNoRate);

		Button btLater = new Button(context);
		btLater.setTextColor(Color.WHITE);
		btLater.setBackgroundResource(R.drawable.shape_corner_button_blue);
		btLater.setLayoutParams(lp);
		btLater.setText(TEXT_LATER);
		btLater.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is stored, so the prompt returns on the next key 1 call that meets the
				// conditions.
				dialogRate.dismiss();
			}
		});
		ll.addView(btLater);

		dialogRate.setContentView(ll);
		dialogRate.show();
	}

	/**
	 * Shows the welcome and cookie text with a single OK button that only dismisses. Showing it
	 * once depends on the caller storing PREF_DATE_FIRST_LAUNCH.
	 */
	public static void showWelcomeDialog(final Context context, Resources resources)
	{
		final String TEXT_WELCOME = resources.getString(R.string.message_welcome);
		final String TEXT_BODY = resources.getString(R.string.message_cookies_mobile);
		final String TEXT_OK = resources.getString(R.string.message_ok);

		final Dialog dialogWelcome = new Dialog(context);
		dialogWelcome.setTitle(TEXT_WELCOME);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(context);
		textView.setText(TEXT_BODY);
		textView.setPadding(4, 50, 4, 50);

		ll.addView(textView);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 20, 20, 20);

		Button btOk = new Button(context);
		btOk.setTextColor(Color.WHITE);
		btOk.setLayoutParams(lp);
		btOk.setBackgroundResource(R.drawable.shape_corner_button_blue);
		btOk.setText(TEXT_OK);
		btOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogWelcome.dismiss();
			}
		});
		ll.addView(btOk);

		dialogWelcome.setContentView(ll);
		dialogWelcome.show();
	}
}
