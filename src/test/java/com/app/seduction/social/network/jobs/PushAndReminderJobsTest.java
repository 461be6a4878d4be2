/*
 * Checks how the app handles a push message and the push token, and how the daily reminder alarm
 * and AlarmReceiver behave, on Robolectric. findServices fetches the application and the
 * NotificationManager before each test, and clearToken removes fcm.token after it. The push test
 * registers a launcher badge receiver, signs in, waits for the token to reach the server, then
 * hands a RemoteMessage to MyFirebaseMessagingService directly. The reminder tests look at
 * notification id 2 and the PREF_DATE_NOTIF preference. notifTexts reads the row texts of the
 * notification tab.
 */
package com.app.seduction.social.network.jobs;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.seduction.social.network.AlarmReceiver;
import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.SplashScreenActivity;
import com.app.seduction.social.network.fragments.ItemListFragment;
import com.app.seduction.social.network.service.MyFirebaseMessagingService;
import com.app.seduction.social.network.util.AppPrefs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push message and push token, the daily reminder, and the reminder's own rules. */
public class PushAndReminderJobsTest extends AppTestBase {
    /**
     * Set again before every test by findServices.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void findServices() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void clearToken() {
        System.clearProperty("fcm.token");
    }

    @Test
    public void pushShowsNotificationSetsBadgeAndRefreshesLists() throws Exception {
        double lat = 55.75, lng = 37.62;
        // A receiver registered for BADGE_COUNT_UPDATE lets the app find a badge handler, so it
        // broadcasts the unread count.
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager())
                .addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // The app sends this token at sign-in; waitFor on the server's cloudId confirms it
        // arrived.
        System.setProperty("fcm.token", "push-token-22");
        String alice = newMember("Alice", 2, "1995-01-01", lat, lng);
        String bob = newMember("Bob", 1, "1996-01-01", lat, lng);
        // Bob's server id addresses the messages sent to him.
        String toBob = "new_message/" + server.member(bob).get("id");
        post(toBob, apiKey(alice), "content", "Hello");
        AppHost.placeDevice(lat, lng);
        signIn(bob);
        waitFor(() -> "push-token-22".equals(server.member(bob).get("cloudId")));
        // Before any push, the single message gives exactly one NOTIF_NEW_MESSAGE row and one row
        // in the messages tab.
        waitFor(() -> notifTexts().equals(Collections.singletonList("NOTIF_NEW_MESSAGE")));
        ListView messages = MyApplication.getInstance().messageTab.getView().findViewById(R.id.list1);
        waitFor(() -> messages.getAdapter().getCount() == 1);

        // The second message is stored on the server before the push, so the refresh the push
        // triggers has something new to show.
        post(toBob, apiKey(alice), "content", "Privet");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage(Collections.singletonMap("message", "{\"mymessage\":\"NOTIF_NEW_MESSAGE\"}")));

        // Push notifications use id 1; the reminder tests use id 2.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.message_ws_NOTIF_NEW_MESSAGE), shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification would open the splash screen with notificationExtra set to 1.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("notificationExtra", 0));
        // Starts at -1 so a missing broadcast fails the assertion; if there are several, the last
        // matching broadcast wins.
        int badge = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(1, badge);
        // After the push, the notification tab has two rows, and the first message row shows the
        // newest text.
        waitFor(() -> notifTexts().size() == 2 && "Privet".contentEquals(((TextView) messages.getAdapter()
                .getView(0, null, messages).findViewById(R.id.textView1b)).getText()));
    }

    @Test
    public void mainScreenSchedulesTheDailyReminder() throws Exception {
        double lat = -1.29, lng = 36.82;
        String bob = newMember("Bob", 1, "1996-01-01", lat, lng);
        AppHost.placeDevice(lat, lng);
        signIn(bob);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

        // Fires the alarm's PendingIntent by hand; idling the looper lets the receiver post
        // notification id 2 with one of the four reminder texts.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(2);
        assertNotNull(shown);
        assertTrue(Arrays.asList(app.getString(R.string.notif_text_1), app.getString(R.string.notif_text_2),
                app.getString(R.string.notif_text_3), app.getString(R.string.notif_text_4))
                .contains(shown.extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void alarmReceiverNotifiesOnlyForThisPackageAndOncePerDay() {
        AlarmReceiver receiver = new AlarmReceiver();
        Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        // Neither an intent without myPackage nor one naming another package gives a notification.
        receiver.onReceive(app, intent);
        receiver.onReceive(app, new Intent(intent).putExtra("myPackage", "org.example.other"));
        assertNull(shadowOf(notifications).getNotification(2));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The last reminder date is set to yesterday, so today's reminder is allowed; afterwards
        // the preference holds today's formatted date.
        AppPrefs.saveString(app, "PREF_DATE_NOTIF", AlarmReceiver.formatDate(yesterday.getTime()));
        intent.putExtra("myPackage", app.getPackageName());
        receiver.onReceive(app, intent);
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals(AlarmReceiver.formatDate(Calendar.getInstance().getTime()),
                AppPrefs.getString(app, "PREF_DATE_NOTIF", ""));

        // Clears the shown notification; a second call on the same day posts nothing because the
        // stored date is already today.
        notifications.cancelAll();
        receiver.onReceive(app, intent);
        assertNull(shadowOf(notifications).getNotification(2));
    }

    private static List<String> notifTexts() {
        List<String> texts = new ArrayList<>();
        ItemListFragment tab = MyApplication.getInstance().notifTab;
        // The tab is null until the main screen builds it, and the list is then empty.
        for (int i = 0; tab != null && i < tab.items.size(); i++) {
            texts.add(tab.items.get(i).getRowText());
        }
        return texts;
    }
}
