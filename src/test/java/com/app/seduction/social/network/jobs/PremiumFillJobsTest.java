/*
 * Drives the app under Robolectric against the test web service object `server` to check premium
 * handling and the profile-fill screen. Each test follows the same pattern: it signs in through
 * shared helpers, acts on screens, then uses waitFor to wait for a toast text or a server member
 * field before it asserts. Test purchases queued in IabHelper and the fb.* system properties are
 * shared by the whole process, so forget clears them after every test. premiumMember edits the
 * server's private member map by reflection to set premium to "2". signInAtFifthLaunch writes the
 * launch counter before signing in.
 */
package com.app.seduction.social.network.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.FillProfilActivity;
import com.app.seduction.social.network.activity.LoginActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.PremiumActivity;
import com.app.seduction.social.network.util.AppPrefs;
import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.google.android.buyinapp.util.IabHelper;
import com.google.android.buyinapp.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium (billing, promo code, check at launch, unlock offers) and filling in a missing profile. */
public class PremiumFillJobsTest extends AppTestBase {

    /**
     * Runs after every test, so a queued purchase or a Facebook identity from one test cannot
     * reach the next.
     */
    @After
    public void forget() {
        IabHelper.clearTestPurchases();
        System.clearProperty("fb.email");
        System.clearProperty("fb.name");
        System.clearProperty("fb.id");
    }

    @Test
    public void freeMemberOfferPurchaseAndPromoLeavePremiumUnset() throws Exception {
        String email = newMember("Free", 1);
        MainActivity main = signIn(email);
        // Hands the app an unlock offer for the PREMIUM feature; the result arrives later as a
        // toast, so the test polls with waitFor before asserting the PURCHASE_NOT_VERIFIED text.
        Batch.Unlock.deliverOffer(new Offer(Arrays.asList(new Feature("PREMIUM", "1"))));
        waitFor(() -> "PURCHASE_NOT_VERIFIED".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PURCHASE_NOT_VERIFIED", ShadowToast.getTextOfLatestToast());

        // The home item opens the ribbon menu, and the row labelled "Premium" starts
        // PremiumActivity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        find(main.findViewById(R.id.ribbonMenuView1), "Premium").performClick();
        PremiumActivity premium = (PremiumActivity) host.runUntil(PremiumActivity.class, 10000);
        TextView status = premium.findViewById(R.id.textPremiumStatus);
        assertEquals(premium.getString(R.string.premium_status_free), status.getText().toString());
        // No test purchase is queued here, and the buy flow ends with the "User canceled." reason,
        // which the status view shows inside premium_purchase_failed.
        tap(premium, R.id.buttonPremiumBuy);
        idle(300);
        assertEquals(premium.getString(R.string.premium_purchase_failed, "User canceled."), status.getText().toString());

        // The promo field is still empty at this point, so the tap gives the premium_promo_empty
        // toast.
        tap(premium, R.id.buttonPromoCode);
        idle(100);
        assertEquals(premium.getString(R.string.premium_promo_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) premium.findViewById(R.id.editPromoCode)).setText("SUMMER");
        tap(premium, R.id.buttonPromoCode);
        // A non-empty unknown code is refused, and the toast carries the server's code
        // PROMO_CODE_INVALID.
        String refused = premium.getString(R.string.premium_promo_refused, "PROMO_CODE_INVALID");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // After the offer, the buy and the promo attempts, both the server record and the
        // in-memory member are still not premium.
        assertEquals("0", server.member(email).get("premium"));
        assertEquals(0, (int) MyApplication.getInstance().getCurrentMember().getLevel());
    }

    @Test
    public void launchCheckEndsPremiumWithoutPurchaseOfTheMember() throws Exception {
        String email = premiumMember("Lapsed");
        // The only queued purchase carries a payload that differs from the member's, so the launch
        // check must drop the member's premium to "0".
        IabHelper.addTestPurchase(new Purchase("premium", "o1", "t1", "someone-else"));
        signInAtFifthLaunch(email);
        waitFor(() -> "0".equals(server.member(email).get("premium")));
        assertEquals("0", server.member(email).get("premium"));
        // Gives the app time to apply the server change to the current member before its level is
        // read.
        idle(200);
        assertEquals(0, (int) MyApplication.getInstance().getCurrentMember().getLevel());
    }

    @Test
    public void launchCheckKeepsPremiumWithValidPurchase() throws Exception {
        String email = premiumMember("Paid");
        // This purchase carries the member's own payload, read from the server, so the launch
        // check accepts it and premium stays "2".
        IabHelper.addTestPurchase(new Purchase("premium", "o2", "t2", server.member(email).get("payload")));
        signInAtFifthLaunch(email);
        // String.valueOf turns a null toast text, shown before any toast appears, into "null" so
        // startsWith does not throw while polling.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Premium expiration checked"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Premium expiration checked and is valid"));
        assertEquals("2", server.member(email).get("premium"));
    }

    @Test
    public void facebookMemberFillsBirthDateAndGender() throws Exception {
        // System.nanoTime gives a fresh Facebook id on each run, so repeated runs do not reuse an
        // id already on the server.
        String email = email("Face"), id = String.valueOf(System.nanoTime());
        post("loginFb", null, "email", email, "id_facebook", id, "pseudo", "Face Book", "os", "1", "token", "t",
                "lat", String.valueOf(LAT), "lng", String.valueOf(LNG), "lang", "en", "timezone", "Europe/Paris");
        post("update_cgu", apiKey(email));
        // Set just before the Facebook button is tapped; forget clears them after the test.
        System.setProperty("fb.email", email);
        System.setProperty("fb.name", "Face Book");
        System.setProperty("fb.id", id);
        tap(launchToLogin(), R.id.widgetButtonTextFacebook);
        FillProfilActivity fill = (FillProfilActivity) host.runUntil(FillProfilActivity.class, 20000);
        assertEquals(fill.getString(R.string.fill_profil_1), ((TextView) fill.findViewById(R.id.txtFillProfil)).getText().toString());
        Spinner gender = fill.findViewById(R.id.spinner1);
        // The save button is looked up by its label text rather than by id.
        View save = find(fill.getWindow().getDecorView(), fill.getString(R.string.lbl_save));

        // under 18, then no gender: refused, nothing sent
        pickDate(fill, LocalDate.now().getYear() - 17, 0, 1);
        gender.setSelection(2);
        save.performClick();
        idle(200);
        assertEquals(fill.getString(R.string.age_error), ShadowToast.getTextOfLatestToast());
        // The date is now adult, but gender position 0 still makes the save fail, so the screen
        // stays open and no birth date reaches the server.
        pickDate(fill, 1990, 2, 7);
        gender.setSelection(0);
        save.performClick();
        idle(500);
        assertFalse(fill.isFinishing());
        assertEquals("", server.member(email).get("dateOfBirth"));

        // With gender 2 and the 1990 date the save succeeds; pickDate's month is zero based, so
        // month 2 becomes March and the server holds 1990-03-07.
        gender.setSelection(2);
        save.performClick();
        assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
        assertTrue(fill.isFinishing());
        assertEquals("1990-03-07", server.member(email).get("dateOfBirth"));
        assertEquals("2", server.member(email).get("gender"));
    }

    /**
     * Opens the date dialog with btnChangeAge, finds its DialogFragment by the tag "Date Picker",
     * sets the date and presses OK. The month runs from 0 for January, as in DatePickerDialog, so
     * (year, 0, 1) is January 1.
     */
    private void pickDate(FillProfilActivity fill, int year, int month, int day) {
        tap(fill, R.id.btnChangeAge);
        idle(100);
        DatePickerDialog d = (DatePickerDialog) ((DialogFragment) fill.getSupportFragmentManager()
                .findFragmentByTag("Date Picker")).getDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** A member made premium (level 2) in the stand-in, as a paid subscription would have left it. */
    @SuppressWarnings("unchecked")
    private String premiumMember(String pseudo) throws Exception {
        // The member is created normally first; only its premium field is then changed.
        String email = newMember(pseudo, 1);
        // The server object exposes no setter for members, so its private map is read by
        // reflection.
        Field f = WebServiceStandIn.class.getDeclaredField("members");
        f.setAccessible(true);
        // The map is changed while holding the server's monitor, so the edit is not interleaved
        // with other code that locks the same object.
        synchronized (server) {
            // Every row with this email gets premium "2"; field values are stored as strings.
            for (Map<String, String> m : ((Map<Integer, Map<String, String>>) f.get(server)).values()) {
                if (email.equals(m.get("email"))) {
                    m.put("premium", "2");
                }
            }
        }
        return email;
    }

    /** Signs in through the login form with the launch counter at 5, when MainActivity checks the purchase. */
    private void signInAtFifthLaunch(String email) {
        LoginActivity login = launchToLogin();
        // The counter is written before the login, so it is already 5 when MainActivity starts.
        AppPrefs.saveLong(login, "PREF_NB_LAUNCH", 5);
        // The first login button shows the email form; the second one, tapped after the fields are
        // filled, submits it.
        tap(login, R.id.widgetButtonTextLogin);
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
        tap(login, R.id.widgetButtonTextLogin2);
        // Waits up to 20 s for the main screen and fails if another screen is on top.
        Activity main = host.runUntil(MainActivity.class, 20000);
        assertTrue(main instanceof MainActivity);
    }
}
