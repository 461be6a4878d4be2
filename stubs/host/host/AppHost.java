package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.seduction.social.network.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device and the Android host: starts the web service stand-in, points the app at it
 * (system property ws.url), gives the device a GPS fix, launches the app from its launcher under
 * Robolectric, and lets the main looper run so that each screen follows from the server's answers.
 * Every activity the app starts is created as the platform would; nothing the app creates itself is made here.
 * Run: mvn -q test -Dtest=AppHost (see README); tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    public boolean print;

    /** Starts a web service stand-in on a free port of 127.0.0.1 and points the app at it. */
    public static WebServiceStandIn startServer() {
        WebServiceStandIn server = WebServiceStandIn.start(0);
        System.setProperty("ws.url", server.url());
        return server;
    }

    /** Declares GPS hardware, grants the location permission and gives the platform LocationManager a GPS fix. */
    public static void placeDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Launches the app as the launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity named by the intent, pausing the one on top. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Activity top = current();
        if (top != null) {
            if (print) {
                System.out.println("=== " + top.getClass().getSimpleName() + " (left) ===\n" + texts(top));
            }
            for (ActivityController<? extends Activity> c : screens) {
                if (c.get() == top) {
                    c.pause().stop();
                    stopped.add(c);
                }
            }
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            if (print) {
                System.out.println("=== " + cls.getSimpleName() + " ===\n" + texts(controller.get()));
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top that is still alive, if any. */
    public Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Runs the main looper for up to timeoutMs of real time while the web service answers, creating each
     * activity the app starts and resuming the one below when the top one finishes; returns as soon as
     * an activity of the wanted class is on top (with null, runs the whole time).
     */
    public Activity runUntil(Class<? extends Activity> wanted, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            } else {
                for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
                    if (c.get().isFinishing() && !c.get().isDestroyed()) {
                        if (stopped.add(c)) {
                            c.pause().stop();
                        }
                        c.destroy();
                        screens.remove(c);
                        Activity below = current();
                        for (ActivityController<? extends Activity> b : screens) {
                            if (b.get() == below && stopped.remove(b)) {
                                b.restart().resume();
                            }
                        }
                    }
                }
            }
            Activity top = current();
            if (wanted != null && top != null && wanted.isInstance(top)) {
                shadowOf(Looper.getMainLooper()).idle();
                return top;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current();
    }

    /** The texts a person sees on the activity, and on the dialogs shown over it. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                sb.append("  [dialog]\n");
                collect(dialog.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The start command: launches the app and prints each screen it reaches. */
    @Test
    public void start() {
        WebServiceStandIn server = startServer();
        placeDevice(Double.parseDouble(System.getProperty("device.latitude", "48.8566")),
                Double.parseDouble(System.getProperty("device.longitude", "2.3522")));
        print = true;
        launch();
        Activity last = runUntil(null, Long.getLong("host.seconds", 20) * 1000);
        if (last != null) {
            System.out.println("=== on screen: " + last.getClass().getSimpleName() + " ===\n" + texts(last));
        }
        server.stop();
    }
}
