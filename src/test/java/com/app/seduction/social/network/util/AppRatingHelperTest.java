package com.app.seduction.social.network.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome dialog on first launch, rating prompt after 7 launches and 3 days. */
public class AppRatingHelperTest extends AppTestBase {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void welcomeOnFirstLaunchThenRatingPromptOnMainScreen() throws Exception {
        String email = newMember("Rater", 1);
        Activity login = launchToLogin();
        Dialog welcome = last(login, R.string.message_cookies_mobile, 1);
        assertTrue(welcome.isShowing());
        button(welcome, login.getString(R.string.message_ok)).performClick();
        assertFalse(welcome.isShowing());

        // Six launches counted and three days gone: the next launch is counted at the login screen,
        // with no second welcome, and the main screen then asks for a rating.
        long first = AppPrefs.getLong2(login, "PREF_DATE_FIRST_LAUNCH", 0);
        AppPrefs.saveLong(login, "PREF_DATE_FIRST_LAUNCH", first - 3 * DAY - 60000);
        AppPrefs.saveLong(login, "PREF_NB_LAUNCH", 6);
        signIn(email);
        assertTrue(last(login, R.string.rate_app_text, 1).isShowing());
        last(login, R.string.message_cookies_mobile, 1);
    }

    @Test
    public void ratingNeedsSevenLaunchesAndThreeDaysAndHonoursTheAnswers() throws Exception {
        Activity a = launchToLogin();
        long first = AppPrefs.getLong2(a, "PREF_DATE_FIRST_LAUNCH", 0);
        assertTrue(first > 0);
        assertEquals(1, AppPrefs.getLong2(a, "PREF_NB_LAUNCH", 0));

        // Launches 2 to 7, already three days on: no prompt before seven launches are counted.
        AppPrefs.saveLong(a, "PREF_DATE_FIRST_LAUNCH", first - 3 * DAY - 60000);
        for (int i = 0; i < 6; i++) {
            AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        }
        last(a, R.string.rate_app_text, 0);

        // Seven launches, but less than three days: no prompt.
        AppPrefs.saveLong(a, "PREF_DATE_FIRST_LAUNCH", first - 3 * DAY + 3600000);
        AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        last(a, R.string.rate_app_text, 0);

        // Three days passed: shown; "Later" brings it back next time.
        AppPrefs.saveLong(a, "PREF_DATE_FIRST_LAUNCH", first - 3 * DAY - 60000);
        AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        Dialog rate = last(a, R.string.rate_app_text, 1);
        button(rate, a.getString(R.string.rate_app_later)).performClick();
        assertFalse(rate.isShowing());

        // "Rate" opens the store and the prompt never returns.
        AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        button(last(a, R.string.rate_app_text, 2), a.getString(R.string.rate_app)).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        last(a, R.string.rate_app_text, 2);

        // "No" also stops it for good.
        AppPrefs.saveBoolean(a, "PREF_RATE_DONT_SHOW", false);
        AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        rate = last(a, R.string.rate_app_text, 3);
        button(rate, a.getString(R.string.rate_app_no)).performClick();
        assertFalse(rate.isShowing());
        AppRatingHelper.showRatingIfNeeded(a, a.getResources(), 1);
        last(a, R.string.rate_app_text, 3);
    }

    /** Checks how many dialogs showing this text were shown so far; returns the last one. */
    private static Dialog last(Activity a, int text, int count) {
        Dialog found = null;
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (button(d, a.getString(text)) != null) {
                found = d;
                n++;
            }
        }
        assertEquals(count, n);
        return found;
    }

    private static View button(Dialog d, String text) {
        return find(d.getWindow().getDecorView(), text);
    }
}
