package com.app.seduction.social.network;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.seduction.social.network.activity.LoginActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.util.Encryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import host.AppHost;
import webservice.WebServiceStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh web service stand-in for each test, started in-process,
 * with the device placed in Paris. Members are made with the web service as RegisterActivity sends them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "secret12";
    protected static final double LAT = 48.8566;
    protected static final double LNG = 2.3522;
    private static final AtomicInteger SEQ = new AtomicInteger();

    protected final AppHost host = new AppHost();
    protected WebServiceStandIn server;

    @Before
    public void startHost() {
        server = AppHost.startServer();
        AppHost.placeDevice(LAT, LNG);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new email, unique in this run. */
    protected static String email(String name) {
        return name.toLowerCase() + SEQ.incrementAndGet() + "." + System.nanoTime() + "@example.org";
    }

    /**
     * Registers a member (gender 1 man, 2 woman; birth date yyyy-MM-dd), validates its email, logs it in
     * once at the given place and accepts the terms; returns its email.
     */
    protected String newMember(String pseudo, int gender, String birthDate, double lat, double lng) throws Exception {
        String email = email(pseudo);
        String password = Encryptor.encode(new Encryptor().encrypt(PASSWORD));
        post("register", null, "pseudo", pseudo, "email", email, "password", password, "date_of_birth", birthDate,
                "gender", String.valueOf(gender), "category", "1", "title", "Hello", "lang", "en", "os", "1");
        http("GET", server.lastValidationLink(), null, null);
        post("login", null, "email", email, "password", password, "lat", String.valueOf(lat), "lng", String.valueOf(lng),
                "os", "1", "timezone", "Europe/Paris");
        post("update_cgu", apiKey(email));
        return email;
    }

    protected String newMember(String pseudo, int gender) throws Exception {
        return newMember(pseudo, gender, "1990-03-05", LAT, LNG);
    }

    protected int id(String email) {
        return Integer.parseInt(server.member(email).get("id"));
    }

    protected String apiKey(String email) {
        return server.member(email).get("apiKey");
    }

    /** Posts a form to the web service stand-in, as the member with this key (or none); returns the answer. */
    protected String post(String service, String key, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return http("POST", server.url() + service, key, body.toString());
    }

    private static String http(String method, String url, String key, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (key != null) {
            c.setRequestProperty("key", key);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Launches the app from its launcher and waits for the login screen. */
    protected LoginActivity launchToLogin() {
        host.launch();
        Activity a = host.runUntil(LoginActivity.class, 20000);
        return (LoginActivity) a;
    }

    /** Signs the member in through the login screen's email form and waits for the main screen. */
    protected MainActivity signIn(String email) {
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.widgetButtonTextLogin).performClick();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
        login.findViewById(R.id.widgetButtonTextLogin2).performClick();
        return (MainActivity) host.runUntil(MainActivity.class, 20000);
    }

    /** Taps a view the way a person does. */
    protected static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    /** A condition to wait for; it may throw while what it reads is not there yet. */
    protected interface Cond {
        boolean ok() throws Exception;
    }

    /** Lets the main looper run until the condition holds, reading again when it throws; fails after 20 s. */
    protected static void waitFor(Cond cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (cond.ok()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet: read again
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    /** Lets the main looper run for about ms (one step at least). */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The first view under root that shows exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The row of the list on screen that shows exactly this text, or null. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (((TextView) v).getText().toString().equals(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }
}
