/*
 * Tests the settings screen, the contact screen (message, web pages, logout, account deletion) and
 * the share and rate screen. Screens are reached either through openFromMenu, which taps a ribbon
 * row by its title, or through host.start. Server-side results are read with server.member and
 * server.mails, and device-side results with AppPrefs. The local find walks the view tree
 * recursively and underlies clickText and openFromMenu; assertToast polls for a toast text with
 * waitFor.
 */
package com.app.seduction.social.network.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.ContactUsActivity;
import com.app.seduction.social.network.activity.LoginActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.PremiumActivity;
import com.app.seduction.social.network.activity.SettingsActivity;
import com.app.seduction.social.network.activity.ShareActivity;
import com.app.seduction.social.network.util.AppPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, contact us, share and rate, and the settings premium redirect. */
public class SettingsContactShareJobsTest extends AppTestBase {

    @Test
    public void settingsSaveServerFlagsAndLocalPrefs() throws Exception {
        String email = newMember("Setty", 1);
        SettingsActivity s = (SettingsActivity) openFromMenu(signIn(email), "Settings", SettingsActivity.class);
        CheckBox newMessage = s.findViewById(R.id.checkBoxNotifNewmessage);
        // A new member starts with the new-message notification turned on.
        assertTrue(newMessage.isChecked());

        // Each checkbox saves at once: a toast appears and the server field becomes "0", while the
        // other flags stay "1" and the in-memory member follows the change.
        newMessage.performClick();
        assertToast(s.getString(R.string.message_saved));
        waitFor(() -> "0".equals(server.member(email).get("cfgNotifNewmessage")));
        tap(s, R.id.checkBoxNotifVisitprofile);
        waitFor(() -> "0".equals(server.member(email).get("cfgNotifVisitprofile")));
        assertEquals("1", server.member(email).get("cfgNotifDiscussnearby"));
        assertEquals("1", server.member(email).get("cfgShowMyDistanceHub"));
        assertFalse(MyApplication.getInstance().getCurrentMember().getNotifyNewMessage());

        // Vibrate and sound are device preferences only; each default is the opposite of the
        // expected value, so a missing key fails the assertion.
        tap(s, R.id.checkBoxVibrateNotif);
        assertFalse(AppPrefs.getBoolean(s, "PREF_VIBRATE_NOTIF", true));
        assertTrue(AppPrefs.getBoolean(s, "PREF_SOUND_NOTIF", false));
    }

    @Test
    public void premiumOptionRedirectsFreeMemberAndSavesForPremium() throws Exception {
        String email = newMember("Prem", 2);
        MainActivity main = signIn(email);
        SettingsActivity s = (SettingsActivity) openFromMenu(main, "Settings", SettingsActivity.class);
        // Since this member is not premium, the premium-only option opens PremiumActivity,
        // finishes settings and saves nothing, locally or on the server.
        tap(s, R.id.checkBoxCfgPremHideMyProfToFree);
        assertTrue(host.runUntil(PremiumActivity.class, 10000) instanceof PremiumActivity);
        assertTrue(s.isFinishing());
        assertFalse(MyApplication.getInstance().getCurrentMember().getHideProfileToFree());
        assertEquals("0", server.member(email).get("cfgPremHideMyProfToFree"));

        // A new settings screen is started because the previous one has finished.
        s = (SettingsActivity) host.start(new Intent(main, SettingsActivity.class));
        // Setting level 1 on the in-memory member is enough for the screen to accept premium
        // options here.
        MyApplication.getInstance().getCurrentMember().setLevel(1);
        tap(s, R.id.checkBoxCfgPremShowMeOnlyPremiumProf);
        assertToast(s.getString(R.string.message_saved));
        assertFalse(s.isFinishing());
        assertTrue(MyApplication.getInstance().getCurrentMember().getShowOnlyPremiumProfiles());
    }

    @Test
    public void contactSendsMessageShowsPagesAndLogsOut() throws Exception {
        String email = newMember("Conny", 1);
        ContactUsActivity c = (ContactUsActivity) openFromMenu(signIn(email), "Contact", ContactUsActivity.class);
        EditText field = c.findViewById(R.id.editTextContent);
        clickText(c, R.string.lbl_send);
        assertToast(c.getString(R.string.empty_message_error));

        // The mail count is taken first, so the new mail is the one at that index.
        int mails = server.mails().size();
        field.setText("Where is the map?");
        clickText(c, R.string.lbl_send);
        waitFor(() -> server.mails().size() > mails);
        String mail = server.mails().get(mails);
        // The mail itself is the assertion message, so a failure shows its content.
        assertTrue(mail, mail.contains("Contact from Conny <" + email + ">") && mail.contains("Where is the map?"));
        waitFor(() -> field.getText().length() == 0);
        assertToast(c.getString(R.string.message_ws_NEW_MSG_OK));

        Set<String> urls = new HashSet<>();
        // Each of the five labels opens a dialog with a WebView; collecting the last loaded URLs
        // into a set and expecting five proves each page is distinct.
        for (int label : new int[]{R.string.lbl_licence, R.string.lbl_cgu, R.string.lbl_legals, R.string.lbl_privacy,
                R.string.lbl_guide}) {
            clickText(c, label);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            urls.add(shadowOf(find(d.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the dismissal run before the dialog is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
        }
        assertEquals(5, urls.size());

        clickText(c, R.string.lbl_logout);
        assertTrue(host.runUntil(LoginActivity.class, 10000) instanceof LoginActivity);
        assertNull(MyApplication.getInstance().getCurrentMember());
        // The default of true makes a missing preference fail, so logout must have written false.
        assertFalse(AppPrefs.getBoolean(c, "PREF_LOGGED_WS", true));
    }

    @Test
    public void deleteAccountRemovesMemberAndReturnsToLogin() throws Exception {
        String email = newMember("Dele", 2);
        ContactUsActivity c = (ContactUsActivity) openFromMenu(signIn(email), "Contact", ContactUsActivity.class);
        clickText(c, R.string.lbl_delete_account);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, and the contact screen stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(c.isFinishing());

        clickText(c, R.string.lbl_delete_account);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(LoginActivity.class, 10000) instanceof LoginActivity);
        waitFor(() -> server.member(email) == null);
        assertNull(MyApplication.getInstance().getCurrentMember());
        // The API key preference is emptied; the default "x" tells an empty value apart from a
        // missing key.
        assertEquals("", AppPrefs.getString(c, "PREF_API_KEY", "x"));
    }

    @Test
    public void shareAndRateStartTheirIntents() throws Exception {
        MainActivity main = signIn(newMember("Shary", 1));
        ShareActivity s = (ShareActivity) host.start(new Intent(main, ShareActivity.class));

        // Three stars open the opinion dialog with a text field; sending starts a mail intent
        // whose text begins with the opinion.
        tap(s, R.id.rateStar3);
        DialogFragment od = opinion(s);
        EditText opinion = od.getView().findViewById(R.id.opinionEdit);
        assertEquals(View.VISIBLE, opinion.getVisibility());
        opinion.setText("Too few people");
        od.getView().findViewById(R.id.opinionButton).performClick();
        Intent mail = shadowOf(s).getNextStartedActivity();
        assertEquals("mailto:contact@company.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too few people"));

        // Five stars hide the text field, and the button opens the store page for this package.
        tap(s, R.id.rateStar5);
        od = opinion(s);
        assertEquals(View.GONE, od.getView().findViewById(R.id.opinionEdit).getVisibility());
        od.getView().findViewById(R.id.opinionButton).performClick();
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());

        clickText(s, R.string.lbl_share_fb);
        Intent fb = shadowOf(s).getNextStartedActivity();
        assertTrue(fb.toUri(0), fb.toUri(0).contains("facebook"));
        // The tw and sms shares go through a chooser, so the real intent is taken out of
        // EXTRA_INTENT.
        clickText(s, R.string.lbl_share_tw);
        Intent tw = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(tw.getStringExtra(Intent.EXTRA_TEXT).contains(s.getPackageName()));
        clickText(s, R.string.lbl_share_mail);
        Intent m = shadowOf(s).getNextStartedActivity();
        assertTrue(m.getDataString().startsWith("mailto:"));
        assertTrue(m.getStringExtra(Intent.EXTRA_TEXT).contains("Shary"));
        clickText(s, R.string.lbl_share_sms);
        Intent sms = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getDataString().startsWith("smsto:"));
        assertTrue(sms.getStringExtra("sms_body").contains("Shary"));
    }

    private DialogFragment opinion(ShareActivity s) {
        // Idling lets the fragment transaction commit, so the dialog fragment tagged "opinion" can
        // be found and is showing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment od = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("opinion");
        assertTrue(od.getDialog().isShowing());
        return od;
    }

    /** Taps the ribbon menu row with this title, as the member does, and waits for the screen. */
    private Activity openFromMenu(MainActivity main, String title, Class<? extends Activity> screen) {
        // Fails unless the expected screen appears within 10 s.
        find(main.findViewById(R.id.ribbonMenuView1), TextView.class, title).performClick();
        Activity a = host.runUntil(screen, 10000);
        assertTrue(screen.isInstance(a));
        return a;
    }

    private static void clickText(Activity a, int text) {
        // find returns null when no TextView has this exact text, so the click then throws
        // NullPointerException and fails the test.
        find(a.getWindow().getDecorView(), TextView.class, a.getString(text)).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void assertToast(String text) {
        // Passes once the latest toast equals the text; earlier toasts are ignored.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
