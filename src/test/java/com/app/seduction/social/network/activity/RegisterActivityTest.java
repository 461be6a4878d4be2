package com.app.seduction.social.network.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen, and the form's checks in the order they stop it. */
public class RegisterActivityTest extends AppTestBase {

    @Test
    public void registerFromTheLoginScreen() {
        LoginActivity login = launchToLogin();
        tap(login, R.id.widgetButtonTextRegister);
        RegisterActivity form = (RegisterActivity) host.runUntil(RegisterActivity.class, 20000);
        String email = email("Rita");
        fill(form, "Rita", email, email, "secret12", "secret12");
        set(form, R.id.registerTitle, "Hi there");
        // Month counts from 0, so 2 is March, and the member is expected to be stored with birth
        // date 1990-03-05.
        pickDate(form, 1990, 2, 5);
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(3);
        ((CheckBox) form.findViewById(R.id.checkBoxCgu)).setChecked(true);
        // Tapping the legal link opens an alert dialog whose view is a WebView; the test checks
        // the page it loaded before registering.
        find(form.getWindow().getDecorView(), form.getString(R.string.lbl_read_legal)).performClick();
        WebView legal = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("https://www.social-site.example/v2/app_leg_en.html", shadowOf(legal).getLastLoadedUrl());
        tap(form, R.id.widgetButtonTextRegister);

        // A successful registration is expected to lead to a fresh LoginActivity rather than back
        // to the first one, with the new email already typed in.
        Activity next = host.runUntil(LoginActivity.class, 20000);
        assertTrue(next instanceof LoginActivity && next != login);
        assertEquals(email, ((EditText) next.findViewById(R.id.loginEmail)).getText().toString());
        Map<String, String> m = server.member(email);
        assertEquals("Rita", m.get("pseudo"));
        assertEquals("1990-03-05", m.get("dateOfBirth"));
        // Spinner positions are expected to be sent as they are: position 2 gives gender 2 and
        // position 3 gives category 3.
        assertEquals("2", m.get("gender"));
        assertEquals("3", m.get("category"));
        assertEquals("Hi there", m.get("title"));
        // The validation link is never followed here, so the email is expected to be still
        // unvalidated.
        assertEquals("0", m.get("validEmail"));
    }

    @Test
    public void eachCheckStopsTheRegistrationInItsOrder() {
        RegisterActivity form = (RegisterActivity) host.start(
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        String email = email("Nora");
        // With an empty name and a partial email, the first check expected is the missing field,
        // and both fields are marked with an error.
        fill(form, "", "nora@", "other@example.org", "abc", "abd");
        expect(form, email, R.string.missing_field);
        assertNotNull(((EditText) form.findViewById(R.id.registerName)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.registerEmail)).getError());

        fill(form, "Nora", email, "other@example.org", "abc", "abd");
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(1);
        // No birth date has been picked yet, so the date check stops the tap.
        expect(form, email, R.string.date_placeholder);

        Calendar minor = Calendar.getInstance();
        pickDate(form, minor.get(Calendar.YEAR) - 17, minor.get(Calendar.MONTH), minor.get(Calendar.DAY_OF_MONTH));
        // A date 17 years back passes the date check; the passwords abc and abd then trip the
        // length check first, even though the confirm email also differs.
        expect(form, email, R.string.length_password_error);
        set(form, R.id.registerPassword, "secret12");
        set(form, R.id.registerPassword2, "secret13");
        // Once the password is long enough, the unmatched confirm email is reported before the
        // unmatched passwords, so the email pair is checked first.
        expect(form, email, R.string.confirm_email_error);
        set(form, R.id.registerConfirmEmail, email);
        expect(form, email, R.string.confirm_password_error);
        set(form, R.id.registerPassword2, "secret12");
        set(form, R.id.registerEmail, " " + email);
        set(form, R.id.registerConfirmEmail, " " + email);
        // Both addresses match but begin with a space; the expected toast shows they are not
        // trimmed before the validity check.
        expect(form, email, R.string.valid_email_error);
        set(form, R.id.registerEmail, email);
        set(form, R.id.registerConfirmEmail, email);
        // Only the age is wrong now: 17 years is too young, and the birth date button carries the
        // error.
        expect(form, email, R.string.age_error);
        assertNotNull(((Button) form.findViewById(R.id.btnChangeAge)).getError());

        // Exactly 18 years back from today passes the age check and clears its error; the terms
        // box was never ticked, so that check stops the tap last.
        pickDate(form, minor.get(Calendar.YEAR) - 18, minor.get(Calendar.MONTH), minor.get(Calendar.DAY_OF_MONTH));
        expect(form, email, R.string.cgu_error);
        assertNull(((Button) form.findViewById(R.id.btnChangeAge)).getError());
    }

    /** Taps register: the message shows, the form stays and the web service holds no such member. */
    private void expect(RegisterActivity form, String email, int message) {
        // Cleared first so that a toast from an earlier tap cannot pass for this one.
        ShadowToast.reset();
        tap(form, R.id.widgetButtonTextRegister);
        // About 300 ms of running must leave this same form in front, meaning no other screen was
        // started.
        assertTrue(host.runUntil(null, 300) == form);
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        // Nothing reached the web service for this email.
        assertNull(server.member(email));
    }

    private static void fill(Activity a, String name, String email, String confirm, String pwd, String pwd2) {
        set(a, R.id.registerName, name);
        set(a, R.id.registerEmail, email);
        set(a, R.id.registerConfirmEmail, confirm);
        set(a, R.id.registerPassword, pwd);
        set(a, R.id.registerPassword2, pwd2);
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the birth date picker, sets the date (month from 0) and confirms it. */
    private static void pickDate(Activity a, int year, int month, int day) {
        tap(a, R.id.btnChangeAge);
        // Runs the click so the picker dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's confirm handler run so the button and stored date are set before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
