/*
 * Application subclass that holds the process-wide session state in memory. This state covers the
 * signed-in member, the member picked from a list, the sign-in flags, the last known position, and
 * references to the four tab fragments with their load flags. onCreate stores the instance, so
 * getInstance and getAppContext return null until then. Activities call restartIfNeeded to confirm
 * that the members they depend on are still set, and otherwise finish or restart through the
 * splash screen. updateTabs pushes the current member's flags into each loaded tab list, and
 * logout clears both memory and stored credentials.
 */
package com.app.seduction.social.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.app.seduction.social.network.activity.DiscussActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.activity.SplashScreenActivity;
import com.app.seduction.social.network.fragments.DiscussNearbyFragment;
import com.app.seduction.social.network.fragments.ItemListFragment;
import com.app.seduction.social.network.fragments.MembersNearbyFragment;
import com.app.seduction.social.network.fragments.TabsFragment;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.MessageHelper;
import com.batch.android.Batch;
import com.batch.android.Config;

public class MyApplication extends MultiDexApplication {
	/**
	 * Null until onCreate runs, so static access before then returns null.
	 */
	private static MyApplication instance;
	private UserProfile currentMember;
	private UserProfile selectedMember;

	public boolean loggedWs = false;
	public boolean loggedFb = false;
	public boolean firstLaunch = true;
	/**
	 * Starts at 0 until a caller sets it through setLatitude.
	 */
	private double latitude = 0;
	private double longitude = 0;
	public boolean hasLocationFix = false;

	// Tabs
	public TabsFragment tabsFragment;
	/**
	 * Set from outside this class and possibly null. setCurrentTab and updateTabs check each
	 * reference before using it.
	 */
	public DiscussNearbyFragment discussTab;
	public MembersNearbyFragment memberTab;
	public ItemListFragment messageTab;
	public ItemListFragment notifTab;

	/**
	 * Only stored here; this class never reads them.
	 */
	public boolean discussLoaded = false;
	public boolean membersLoaded = false;
	public boolean messagesLoaded = false;
	public boolean notifsLoaded = false;

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return MyApplication.instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed in attachBaseContext, before onCreate, so that classes in
		// secondary dex files can be loaded by any later code.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so that getInstance is non-null for everything that runs after it,
		// including the Batch setup.
		MyApplication.instance = this;

		String batchId = "YOUR_BATCH_API_KEY";
		Batch.setConfig(new Config(batchId));
	}

	public boolean restartIfNeeded(Activity activity, boolean isReallyLoaded) {
		// Si null on reedirige l'utilisateur sur l'ACCEIL
		boolean needRestart = false;
		// res starts true, and each &= clears it when a required member is missing.
		boolean res = true;
		res &= (currentMember != null);

		// Only the discussion and profile screens also need selectedMember.
		if (activity instanceof DiscussActivity || activity instanceof SeeProfilActivity) {
			res &= (selectedMember != null);
		}

		// Example: in MainActivity with currentMember set but isReallyLoaded false, this returns
		// false and relaunches the splash screen.
		if (!res || !isReallyLoaded) {
			res = false;
			needRestart = true;
		}

		if (needRestart) {
			restartActivity(activity);
		}

		return res;
	}

	/**
	 * A null activity does nothing. MainActivity is replaced by the splash screen with CLEAR_TOP.
	 * Any other activity is only finished, which returns to whatever is beneath it on the back
	 * stack.
	 */
	private void restartActivity(final Activity activity) {
		if (activity != null) {
			if (activity instanceof MainActivity) {
				MessageHelper.showAppToast("Restarting APP-SEDUCTION ...");
				// try to recreate the Activities
				Intent intent = new Intent(activity, SplashScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * Resets the in-memory sign-in flags, the stored credentials and both members, so the next
	 * launch starts signed out. hasLocationFix stays: it marks the position fix that the Facebook
	 * login waits for.
	 */
	public void logout() {
		loggedWs = false;
		loggedFb = false;

		AppPrefs.saveBoolean(this, "PREF_LOGGED_WS", false);
		AppPrefs.saveBoolean(this, "PREF_LOGGED_FB", false);
		AppPrefs.saveBoolean(this, "PREF_LOGGED_LIN", false);
		AppPrefs.saveString(this, "PREF_LOGGED_WS_PWD", "");
		AppPrefs.saveString(this, "PREF_FACEBOOK_ID_USER", "");
		AppPrefs.saveString(this, "PREF_FACEBOOK_TOKEN", "");
		AppPrefs.saveString(this, "PREF_FACEBOOK_EMAIL", "");
		AppPrefs.saveString(this, "PREF_API_KEY", "");

		selectedMember = null;
		currentMember = null;
	}

	// Tabs
	public void setCurrentTab(int positionTab) {
		// Does nothing until a TabsFragment has been assigned. The adapter is notified after
		// switching so that the pages rebind.
		if (tabsFragment != null) {
			tabsFragment.getViewPager().setCurrentItem(positionTab);
			tabsFragment.getViewPager().getAdapter().notifyDataSetChanged();
			tabsFragment.getViewPager().refreshDrawableState();
		}
	}

	/**
	 * The parameter hides the field with the same name, so the flags come from the member passed
	 * in and not from the stored current member.
	 */
	public void updateTabs(UserProfile currentMember) {
		Integer myId = currentMember.getUserId();
		boolean myIsInHub = currentMember.getInHub();
		boolean myIsBanned = currentMember.getBanned();

		// A tab is updated only when both the fragment and its list exist, so tabs that have not
		// loaded yet are skipped.
		if (discussTab != null && discussTab.messages != null) {
			ApiJsonParser.updateMemberFlags("frDiscuss", discussTab.messages, myId, myIsInHub, myIsBanned);
		}

		if (memberTab != null && memberTab.members != null) {
			ApiJsonParser.updateMemberFlags("frMember", memberTab.members, myId, myIsInHub, myIsBanned);
		}

		if (messageTab != null && messageTab.items != null) {
			ApiJsonParser.updateMemberFlags("frMessage", messageTab.items, myId, myIsInHub, myIsBanned);
		}

		if (notifTab != null && notifTab.items != null) {
			ApiJsonParser.updateMemberFlags("frNotif", notifTab.items, myId, myIsInHub, myIsBanned);
		}
	}

	// Getters && Setters
	public UserProfile getCurrentMember() {
		return currentMember;
	}

	public void setCurrentMember(UserProfile value) {
		this.currentMember = value;
	}

	public UserProfile getSelectedMember() {
		return selectedMember;
	}

	public void setSelectedMember(UserProfile value) {
		this.selectedMember = value;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}

}
