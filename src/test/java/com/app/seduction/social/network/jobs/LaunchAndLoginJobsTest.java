/*
 * Runs the app from its splash screen through the test host against a local test server. It covers
 * the location and version checks; sign-in by form, by Facebook and by saved session; the lost
 * password flow; acceptance of the terms; and the guard that closes screens when no member is set.
 * Tests steer the server and the faked services through system properties and reset them in
 * finally blocks, so later tests see the defaults. Private helpers register members straight on
 * the server, fill the login form, and reset in-memory state before launching a new host.
 */
package com.app.seduction.social.network.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.DiscussActivity;
import com.app.seduction.social.network.activity.LoginActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.activity.SettingsActivity;
import com.app.seduction.social.network.activity.SplashScreenActivity;
import com.app.seduction.social.network.activity.UploadPictureActivity;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.Encryptor;
import com.app.seduction.social.network.view.PasswordLostDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, sign-in in its forms, lost password, terms, session guard. */
public class LaunchAndLoginJobsTest extends AppTestBase {

    @Test
    public void launchWaitsForLocationOffersRetryThenRoutesToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // With GPS off the splash screen gets no position, so it shows the GPS dialog and turns
        // its button into retry.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashScreenActivity splash = (SplashScreenActivity) host.launch();
        waitFor(() -> splash.findViewById(R.id.buttonAction).isShown());
        assertEquals(splash.getString(R.string.message_gps_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(splash.getString(R.string.message_failed), text(splash, R.id.textViewMessage));
        assertEquals(splash.getString(R.string.message_retry), text(splash, R.id.buttonAction));
        // Running 300 ms longer leaves the splash in front, because nothing moves on without a
        // position.
        assertTrue(host.runUntil(null, 300) == splash);

        // Once the device has a position, retry lets the launch finish at the login screen with
        // that latitude stored and no tablet toast.
        AppHost.placeDevice(LAT, LNG);
        tap(splash, R.id.buttonAction);
        assertTrue(host.runUntil(LoginActivity.class, 20000) instanceof LoginActivity);
        assertEquals(LAT, MyApplication.getInstance().getLatitude(), 1e-6);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.message_gps_tablet)));
        // the version check's progress dialog is shown over the splash screen, not the application
        assertSame(splash, ((ContextWrapper) ApiClient.getInstance(app).progressDialog.getContext()).getBaseContext());
    }

    @Test
    public void refusedPermissionOrUnreachableServiceEndsInRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denying fine location makes the splash request it at launch. The request is read back so
        // it can be answered by hand.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = (SplashScreenActivity) host.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // the person refuses in the permission dialog, which paused the screen: it is not asked again
        host.screens.get(0).pause();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.screens.get(0).resume();
        waitFor(() -> splash.findViewById(R.id.buttonAction).isShown());
        // The same request object shows that no second permission request followed the resume.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertEquals(splash.getString(R.string.message_failed), text(splash, R.id.textViewMessage));

        // granted, but the web service can't be reached: retry again
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Pointing ws.url at the closed port makes the version check fail, which the toast below
        // confirms.
        System.setProperty("ws.url", "http://127.0.0.1:" + closed + "/v2/ws/");
        AppHost.placeDevice(LAT, LNG);
        tap(splash, R.id.buttonAction);
        waitFor(() -> ShadowToast.showedToast("SOCIALNET getCheckVersion Error Failure on request"));
        // A short idle lets the splash react to the failure before its button is checked.
        idle(100);
        assertTrue(splash.findViewById(R.id.buttonAction).isShown());
        assertEquals(splash.getString(R.string.message_retry), text(splash, R.id.buttonAction));
    }

    @Test
    public void splashShowsExpiredAndUpdateWithStoreButtons() throws Exception {
        String email = newMember("Vera", 2);
        signIn(email);
        // The current version bounds are kept so the finally block can put them back for the other
        // tests.
        String min = System.getProperty("ws.version.min"), latest = System.getProperty("ws.version.latest");
        String store = "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName();
        try {
            // A minimum version of 2 marks this build as expired. Only the update button shows,
            // and it opens the store page built from this package name.
            System.setProperty("ws.version.min", "2");
            AppHost h = restart();
            SplashScreenActivity splash = splashIn(h, R.string.message_ws_VERSION_EXPIRED);
            assertFalse(splash.findViewById(R.id.buttonAction2).isShown());
            assertEquals(splash.getString(R.string.message_update), text(splash, R.id.buttonAction));
            tap(splash, R.id.buttonAction);
            assertEquals(store, shadowOf(splash).getNextStartedActivity().getDataString());

            // With the minimum met but a newer latest version, the second button offers the update
            // and the first one lets the person continue.
            System.setProperty("ws.version.min", "1");
            System.setProperty("ws.version.latest", "2");
            h = restart();
            splash = splashIn(h, R.string.message_ws_VERSION_UPDATED);
            assertEquals(splash.getString(R.string.message_update), text(splash, R.id.buttonAction2));
            tap(splash, R.id.buttonAction2);
            assertEquals(store, shadowOf(splash).getNextStartedActivity().getDataString());
            // Continue leads to the login screen, which logs the saved session in by itself.
            assertEquals(splash.getString(R.string.message_continue), text(splash, R.id.buttonAction));
            tap(splash, R.id.buttonAction);
            assertTrue(h.runUntil(MainActivity.class, 20000) instanceof MainActivity);
            // Here the login screen does appear on the way, yet the saved session still reaches
            // MainActivity with no typing.
            assertTrue(h.screens.stream().anyMatch(c -> c.get() instanceof LoginActivity));
            assertEquals(email, MyApplication.getInstance().getCurrentMember().getEmail());
        } finally {
            restore("ws.version.min", min);
            restore("ws.version.latest", latest);
        }
    }

    @Test
    public void emailLoginAndSavedSessionLogsInAgainAfterRestart() throws Exception {
        String email = newMember("Leo", 1);
        signIn(email);
        assertEquals(email, MyApplication.getInstance().getCurrentMember().getEmail());

        // After a restart with the stored session, MainActivity is reached and no LoginActivity is
        // ever opened.
        AppHost h = restart();
        assertTrue(h.runUntil(MainActivity.class, 20000) instanceof MainActivity);
        assertFalse(h.screens.stream().anyMatch(c -> c.get() instanceof LoginActivity));
        assertEquals(email, MyApplication.getInstance().getCurrentMember().getEmail());
    }

    @Test
    public void unvalidatedEmailShowsCheckEmailScreenWithResend() throws Exception {
        String email = registered("Ugo", false);
        LoginActivity login = logInByForm(email);
        waitFor(() -> login.findViewById(R.id.main_check_email).isShown());
        assertTrue(text(login, R.id.validEmailS2Text).contains(email));
        // The mail count taken before the resend tap is the index where the new mail must appear.
        int mails = server.mails().size();
        tap(login, R.id.btnResentEmail);
        waitFor(() -> server.mails().size() == mails + 1);
        assertTrue(server.mails().get(mails).startsWith("To: " + email + "\nSubject: Validate your email"));
        // The resend button hides after one use.
        assertFalse(login.findViewById(R.id.btnResentEmail).isShown());
    }

    @Test
    public void facebookSignInReachesLoginFb() {
        // The fb properties give the email, name and id that the Facebook sign-in reports, and
        // System.nanoTime gives each run its own id. They are cleared in finally.
        String fbEmail = email("Fay"), fbId = "fb" + System.nanoTime();
        System.setProperty("fb.email", fbEmail);
        System.setProperty("fb.name", "Fay Fb");
        System.setProperty("fb.id", fbId);
        try {
            LoginActivity login = launchToLogin();
            tap(login, R.id.widgetButtonTextFacebook);
            // The Facebook member reaches the terms screen. The server record holds the Facebook
            // id, the name as pseudo and the device latitude.
            waitFor(() -> login.findViewById(R.id.main_check_cgu).isShown());
            Map<String, String> m = server.member(fbEmail);
            assertEquals(fbId, m.get("idFacebook"));
            assertEquals("Fay Fb", m.get("pseudo"));
            assertEquals(String.valueOf(LAT), m.get("lat"));
            assertEquals(fbEmail, MyApplication.getInstance().getCurrentMember().getEmail());
        } finally {
            System.clearProperty("fb.email");
            System.clearProperty("fb.name");
            System.clearProperty("fb.id");
        }
    }

    @Test
    public void lostPasswordSendsTheResetRequest() throws Exception {
        String email = newMember("Pia", 2);
        LoginActivity login = launchToLogin();
        tap(login, R.id.widgetButtonTextLogin);
        // The lost-password link is found by its label text, not by an id.
        View lostPassword = find(login.getWindow().getDecorView(), login.getString(R.string.lbl_password_lost));
        assertTrue(lostPassword.isShown());
        lostPassword.performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        PasswordLostDialog dialog = (PasswordLostDialog) login.getSupportFragmentManager().findFragmentByTag("fragment_password_lost");
        ((EditText) dialog.getView().findViewById(R.id.email)).setText(email);
        dialog.getView().findViewById(R.id.saveForm).performClick();
        waitFor(() -> server.mails().stream().anyMatch(x -> x.startsWith("To: " + email + "\nSubject: Your password")));
    }

    @Test
    public void termsMustBeAcceptedAfterLogin() throws Exception {
        // A validated member passes the email check and is shown the terms screen after signing
        // in.
        String email = registered("Cyd", true);
        LoginActivity login = logInByForm(email);
        waitFor(() -> login.findViewById(R.id.main_check_cgu).isShown());
        View cont = find(login.getWindow().getDecorView(), login.getString(R.string.lbl_continue));
        assertTrue(cont.isShown());
        cont.performClick();
        // Continue without the checkbox shows the terms error toast and leaves the login screen in
        // front.
        assertEquals(login.getString(R.string.cgu_error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.runUntil(null, 300) == login);

        ((CheckBox) login.findViewById(R.id.checkBoxCgu)).setChecked(true);
        cont.performClick();
        assertTrue(host.runUntil(MainActivity.class, 20000) instanceof MainActivity);
        // The server flag is polled rather than read once, since it may be written after the
        // screen change.
        waitFor(() -> "1".equals(server.member(email).get("vldCgu")));
    }

    @Test
    public void sessionGuardClosesScreensAndRestartsMain() throws Exception {
        String email = newMember("Gus", 1);
        // A direct API login yields a full member without any sign-in, so the app has a selected
        // member but no current one.
        String answer = post("login", null, "email", email, "password", Encryptor.encode(new Encryptor().encrypt(PASSWORD)));
        UserProfile gus = ApiJsonParser.parseFullMember(new JSONObject(answer));
        MyApplication.getInstance().setSelectedMember(gus);
        Application app = RuntimeEnvironment.getApplication();

        // no signed-in member: each screen closes, those too that read the member in onCreate
        for (Class<?> screen : Arrays.asList(DiscussActivity.class, SeeProfilActivity.class, SettingsActivity.class,
                UploadPictureActivity.class)) {
            closes(new Intent(app, screen));
        }
        // a signed-in member but none selected: the profile and the chat close
        MyApplication.getInstance().setCurrentMember(gus);
        MyApplication.getInstance().setSelectedMember(null);
        closes(new Intent(app, DiscussActivity.class));
        closes(new Intent(app, SeeProfilActivity.class));
        MyApplication.getInstance().setCurrentMember(null);

        // MainActivity with no member finishes at once and starts the splash screen, and the
        // launch then goes on to login.
        Activity main = host.start(new Intent(app, MainActivity.class));
        assertTrue(main.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(host.runUntil(LoginActivity.class, 20000) instanceof LoginActivity);
        // The extra 300 ms lets the finishing MainActivity reach destruction.
        host.runUntil(null, 300);
        assertTrue(main.isDestroyed());
    }

    /** Starts the screen; the session guard closes it. */
    private void closes(Intent intent) {
        Activity closed = host.start(intent);
        // The short class name labels a failing assert. The 300 ms run that follows lets the
        // finishing screen be destroyed.
        assertTrue(intent.getComponent().getShortClassName(), closed.isFinishing());
        host.runUntil(null, 300);
        assertTrue(closed.isDestroyed());
    }

    /** Registers a member with the web service as RegisterActivity does, its email validated or not. */
    private String registered(String pseudo, boolean validate) throws Exception {
        String email = email(pseudo);
        // The password is sent encrypted and then encoded, the same form the direct login call
        // uses, while form logins later type the plain PASSWORD.
        post("register", null, "pseudo", pseudo, "email", email, "password",
                Encryptor.encode(new Encryptor().encrypt(PASSWORD)), "date_of_birth", "1990-03-05", "gender", "1",
                "category", "1", "title", "Hi", "lang", "en", "os", "1");
        if (validate) {
            // Opening the last validation link the server mailed validates the email, as a
            // person's click would.
            new URL(server.lastValidationLink()).openStream().close();
        }
        return email;
    }

    private LoginActivity logInByForm(String email) {
        LoginActivity login = launchToLogin();
        // The first login tap opens the email form and the second one submits it. The caller waits
        // for the outcome.
        tap(login, R.id.widgetButtonTextLogin);
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
        tap(login, R.id.widgetButtonTextLogin2);
        return login;
    }

    /** The process ends (memory lost, stored preferences kept) and the app is launched again. */
    private static AppHost restart() {
        // Only the current member and the loggedWs flag are reset, and then a fresh AppHost
        // launches from the splash screen.
        MyApplication.getInstance().setCurrentMember(null);
        MyApplication.getInstance().loggedWs = false;
        AppHost h = new AppHost();
        h.launch();
        return h;
    }

    private SplashScreenActivity splashIn(AppHost h, int message) {
        // The new host's current screen is the splash, which is returned once its message text
        // equals the expected string.
        SplashScreenActivity splash = (SplashScreenActivity) h.current();
        waitFor(() -> splash.getString(message).equals(text(splash, R.id.textViewMessage)));
        return splash;
    }

    private static void restore(String name, String value) {
        // A property that was unset before is cleared, because System.setProperty throws on a null
        // value.
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }
}
