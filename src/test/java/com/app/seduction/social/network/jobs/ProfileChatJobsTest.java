/*
 * Exercises the profile screen, the chat, free members passing screens that show interstitials,
 * and how UserProfile values parsed from server JSON drive SeeProfilActivity. Tests create members
 * with newMember and call AppHost.placeDevice at the same coordinates, so the nearby lists include
 * those members and no one else's. They reach screens either by tapping or by setting
 * MyApplication's selected member and starting the activity. listed fetches a list over HTTP
 * through get and parses one row with ApiJsonParser.parseMember. tapText and find locate views by
 * exact text and members by pseudo.
 */
package com.app.seduction.social.network.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.CityActivity;
import com.app.seduction.social.network.activity.DiscussActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.PremiumActivity;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.adapter.MessageAdapter;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.view.ImageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Seeing a profile, the chat, interstitials that never fill, and UserProfile's fields as the screens read them.
 * Tests that read the nearby lists place their members and the device where no other test's members live.
 */
public class ProfileChatJobsTest extends AppTestBase {

    @Test
    public void profileFromMembersTabShowsDetailsRecordsVisitEnlargesPhotoAndOpensChat() throws Exception {
        // Both members live at the device's coordinates, so Bob's nearby list shows Alice.
        String her = newMember("Alice", 2, "2000-01-01", -33.86, 151.2);
        // Category 2 is what the status view later shows as item2_status.
        post("update_profil", apiKey(her), "title", "Painter", "height", "180", "weight", "75", "category", "2");
        AppHost.placeDevice(-33.86, 151.2);
        signIn(newMember("Bob", 1, "2000-01-01", -33.86, 151.2));
        // The members tab's list view is read from the fragment held by MyApplication.
        ListView members = MyApplication.getInstance().memberTab.getView().findViewById(R.id.list1);
        waitFor(() -> row(members, "Alice") != null);
        row(members, "Alice").performClick();
        SeeProfilActivity see = (SeeProfilActivity) host.runUntil(SeeProfilActivity.class, 5000);

        // The expected age is computed from the clock with Period, so the assertion stays right on
        // any day after a birthday.
        String age = String.valueOf(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears());
        assertEquals("Alice", text(see, R.id.textViewPseudo));
        assertEquals("Painter", text(see, R.id.textViewTitle));
        assertEquals(age, text(see, R.id.textViewAge));
        assertEquals(see.getString(R.string.item2_status), text(see, R.id.textViewStatus));
        // Height and weight are shown with their unit suffixes, "CM" and "KG".
        assertEquals("180 CM", text(see, R.id.textViewHeight));
        assertEquals("75 KG", text(see, R.id.textViewWeight));
        assertEquals(View.GONE, see.findViewById(R.id.textViewDesactivate).getVisibility());
        // Opening a profile records a visit, which shows up as NOTIF_VISIT_PROFILE in the owner's
        // notification list.
        waitFor(() -> get("list_notifications", apiKey(her)).contains("NOTIF_VISIT_PROFILE"));

        // Tapping the photo opens an ImageDialog; dismissing it keeps it from being the latest
        // dialog later.
        tap(see, R.id.image1);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ImageDialog && shown.isShowing());
        shown.dismiss();

        // The send-message action opens the chat and finishes the profile screen.
        tapText(see, R.string.lbl_send_message);
        assertTrue(host.runUntil(DiscussActivity.class, 5000) instanceof DiscussActivity);
        assertTrue(see.isFinishing());
    }

    @Test
    public void hubBanAndFakeReportFollowTheServer() throws Exception {
        String her = newMember("Carla", 2, "2000-01-01", -33.92, 18.42);
        String me = newMember("Dan", 1, "2000-01-01", -33.92, 18.42);
        AppHost.placeDevice(-33.92, 18.42);
        MainActivity main = signIn(me);
        // Waits until the app's member tab has loaded Carla, so the toggles below can update that
        // entry.
        waitFor(() -> find(MyApplication.getInstance().memberTab.members, "Carla") != null);
        // The profile is opened from a freshly parsed server row, not from the tab's entry.
        SeeProfilActivity see = openProfile(main, listed("list_members_nearby?distance=500&gender=3", me, "Carla"));

        // The hub button shows its state only by its background: the add icon when she is not in
        // the hub and the remove icon when she is. Each tap flips the server list and the tab's
        // entry.
        assertEquals(R.drawable.icon_favorite_add, background(see, R.id.btnAddRemoveHub));
        tap(see, R.id.btnAddRemoveHub);
        waitFor(() -> background(see, R.id.btnAddRemoveHub) == R.drawable.icon_favorite_remove);
        assertTrue(find(MyApplication.getInstance().memberTab.members, "Carla").getInHub());
        assertTrue(get("list_hub", apiKey(me)).contains("\"Carla\""));
        tap(see, R.id.btnAddRemoveHub);
        waitFor(() -> background(see, R.id.btnAddRemoveHub) == R.drawable.icon_favorite_add);
        assertFalse(find(MyApplication.getInstance().memberTab.members, "Carla").getInHub());
        assertFalse(get("list_hub", apiKey(me)).contains("\"Carla\""));

        // The ban button shows its state by its text instead, moving between add_to_ban and
        // remove_to_ban.
        tap(see, R.id.btnAddRemoveBan);
        waitFor(() -> text(see, R.id.btnAddRemoveBan).equals(see.getString(R.string.remove_to_ban)));
        assertTrue(find(MyApplication.getInstance().memberTab.members, "Carla").getBanned());
        assertTrue(get("list_ban", apiKey(me)).contains("\"Carla\""));
        tap(see, R.id.btnAddRemoveBan);
        waitFor(() -> text(see, R.id.btnAddRemoveBan).equals(see.getString(R.string.add_to_ban)));
        assertFalse(get("list_ban", apiKey(me)).contains("\"Carla\""));

        // Reporting a fake asks for confirmation first; the positive button sends the report.
        tapText(see, R.string.lbl_report_fake);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        String thanks = see.getString(R.string.message_ws_SIGNAL_FAKE_SUCCESS);
        waitFor(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // A second report by the same member is answered with SIGNAL_FAKE_ERROR, which shows that
        // the first report was recorded.
        assertTrue(post("signal_fake/" + id(her), apiKey(me)).contains("SIGNAL_FAKE_ERROR"));
    }

    @Test
    public void chatPagesUpwardSendsAndDailyLimitOpensPremium() throws Exception {
        String him = newMember("Eric", 1);
        String me = newMember("Fanny", 2);
        // The current message limit is saved so the finally block can put back exactly what was
        // there, including its absence.
        String limit = System.getProperty("ws.msg.limit");
        try {
            System.setProperty("ws.msg.limit", "100");
            // Eric sends 25 messages, which is more than the first page the chat loads.
            for (int i = 1; i <= 25; i++) {
                post("new_message/" + id(me), apiKey(him), "content", "m" + i);
            }
            MainActivity main = signIn(me);
            MyApplication.getInstance().setSelectedMember(listed("list_messages", me, "Eric"));
            DiscussActivity chat = (DiscussActivity) host.start(new Intent(main, DiscussActivity.class));
            ListView list = chat.findViewById(R.id.list1);
            MessageAdapter messages = (MessageAdapter) list.getAdapter();
            // The first load brings at least 20 messages; scrolling to row 0 loads the older ones,
            // up to all 25.
            waitFor(() -> messages.getCount() >= 20);
            list.setSelection(0);
            waitFor(() -> messages.getCount() == 25);
            // Messages are ordered oldest first: m1 at index 0 and m25 at index 24.
            assertEquals("m1", messages.getMessageAt(0).getContent());
            assertEquals("m25", messages.getMessageAt(24).getContent());

            EditText input = chat.findViewById(R.id.editTextMsg);
            tapText(chat, R.string.lbl_send);
            // Sending with an empty field is refused with a toast before anything is sent.
            assertEquals(chat.getString(R.string.empty_message_error), ShadowToast.getTextOfLatestToast());
            for (String text : new String[] {"Hi Eric", "Are you free on Friday?"}) {
                input.setText(text);
                tapText(chat, R.string.lbl_send);
                // the send's progress dialog closes by itself after 3 s, here before the answer
                ShadowDialog.getLatestDialog().dismiss();
                // A send is complete when the field is cleared and the new text is the adapter's
                // last message.
                waitFor(() -> input.length() == 0 && text.equals(messages.getMessageAt(messages.getCount() - 1).getContent()));
                // The message is read back from the server in Eric's view of the discussion.
                assertTrue(get("list_discussions/" + id(me), apiKey(him)).contains("\"" + text + "\""));
            }

            // With the limit lowered to 1, Fanny has already sent more than that, so the next send
            // must open PremiumActivity.
            System.setProperty("ws.msg.limit", "1");
            input.setText("Again");
            tapText(chat, R.string.lbl_send);
            assertTrue(host.runUntil(PremiumActivity.class, 10000) instanceof PremiumActivity);
            // The refused text stays in the field, and the server never stores it.
            assertEquals("Again", input.getText().toString());
            assertFalse(get("list_discussions/" + id(me), apiKey(him)).contains("\"Again\""));
        } finally {
            // Restores the property exactly as it was, so later tests see the limit they started
            // with.
            if (limit == null) {
                System.clearProperty("ws.msg.limit");
            } else {
                System.setProperty("ws.msg.limit", limit);
            }
        }
    }

    @Test
    public void freeMemberRunsThroughTheUnfilledAdsWithoutAnAd() throws Exception {
        newMember("Gina", 2, "1990-03-05", -12.04, -77.04);
        String me = newMember("Hugo", 1, "1990-03-05", -12.04, -77.04);
        AppHost.placeDevice(-12.04, -77.04);
        MainActivity main = signIn(me);
        // Confirms the signed-in member is free, since interstitials concern free members.
        assertEquals(0, (int) MyApplication.getInstance().getCurrentMember().getLevel());
        MyApplication.getInstance().setSelectedMember(listed("list_members_nearby?distance=500&gender=3", me, "Gina"));
        // Each of these screens is visited in turn, and the main screen is returned to between
        // visits.
        for (Class<? extends Activity> screen : new Class[]{CityActivity.class, SeeProfilActivity.class, DiscussActivity.class}) {
            Activity a = host.start(new Intent(main, screen));
            // Idles 6 s, then pauses and resumes the newest screen, then idles 1 s more, giving
            // any ad code time to act on start and on resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // host.screens holds the started screens' controllers; the last one belongs to the
            // activity just started.
            host.screens.get(host.screens.size() - 1).pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.onBackPressed();
            host.runUntil(MainActivity.class, 5000);
            assertTrue(a.isDestroyed());
            // No activity was launched and no dialog is left showing, so no ad appeared on the
            // way.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d == null || !d.isShowing());
        }
    }

    @Test
    public void userProfileFieldsFromServerJson_statusZeroDeactivatesAndBlanksShowHints() throws Exception {
        String her = newMember("Iris", 2);
        String me = newMember("Jack", 1);
        // The blank title and category 0 become hints, and Jack adds her to his hub before her
        // account is deactivated.
        post("update_profil", apiKey(her), "title", "", "category", "0");
        post("add_hub/" + id(her), apiKey(me));
        post("desactivate_member", apiKey(her));
        MainActivity main = signIn(me);
        // Parsed from Jack's hub list, so inHub is true without any tap.
        UserProfile iris = listed("list_hub", me, "Iris");
        assertTrue(iris.getInHub());
        SeeProfilActivity see = openProfile(main, iris);
        assertEquals(View.VISIBLE, see.findViewById(R.id.textViewDesactivate).getVisibility());
        assertEquals(see.getString(R.string.hint_job), text(see, R.id.textViewTitle));
        assertEquals(see.getString(R.string.hint_unspecified), text(see, R.id.textViewStatus));
        // Height and weight were never set, so both show "?".
        assertEquals("?", text(see, R.id.textViewHeight));
        assertEquals("?", text(see, R.id.textViewWeight));
        assertEquals(R.drawable.icon_favorite_remove, background(see, R.id.btnAddRemoveHub));

        tapText(see, R.string.lbl_send_message);
        DiscussActivity chat = (DiscussActivity) host.runUntil(DiscussActivity.class, 5000);
        ((EditText) chat.findViewById(R.id.editTextMsg)).setText("Hello?");
        tapText(chat, R.string.lbl_send);
        // The chat refuses to send to a deactivated account, and the message never reaches the
        // server.
        assertEquals(see.getString(R.string.account_disabled_error), ShadowToast.getTextOfLatestToast());
        assertFalse(get("list_discussions/" + id(her), apiKey(me)).contains("Hello?"));
    }

    /**
     * The intent carries no extras, so SeeProfilActivity depends on MyApplication's selected
     * member being set first.
     */
    private SeeProfilActivity openProfile(Activity from, UserProfile member) {
        MyApplication.getInstance().setSelectedMember(member);
        from.startActivity(new Intent(from, SeeProfilActivity.class));
        return (SeeProfilActivity) host.runUntil(SeeProfilActivity.class, 5000);
    }

    /** The member of this pseudo in a list the web service gives the member of this email, parsed as the app does. */
    private UserProfile listed(String service, String email, String pseudo) throws Exception {
        // Expects a JSON object whose "list" array holds one object per member, each with a
        // "pseudo" field.
        JSONArray list = new JSONObject(get(service, apiKey(email))).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            // The first row with a matching pseudo wins; if no row matches, an AssertionError
            // naming the service fails the test.
            if (pseudo.equals(list.getJSONObject(i).getString("pseudo"))) {
                return ApiJsonParser.parseMember(list.getJSONObject(i));
            }
        }
        throw new AssertionError(pseudo + " not in " + service);
    }

    /**
     * Returns the first entry whose name equals the pseudo, or null when there is none; callers
     * poll or assert on that null.
     */
    private static UserProfile find(java.util.List<UserProfile> list, String pseudo) {
        for (UserProfile p : list) {
            if (pseudo.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    /** What the web service answers the member of this key (GET, as the lists ask). */
    static String get(String service, String key) throws Exception {
        // The service name is appended directly to the ws.url base, so it may carry a query
        // string, as the nearby calls do; the API key travels in the "key" header.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ws.url") + service).openConnection();
        c.setRequestProperty("key", key);
        // getInputStream throws IOException for an error status; try-with-resources closes the
        // stream after the whole body is read as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the view that shows exactly this text. */
    static void tapText(Activity a, int stringId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop below clicks only a
        // view whose text is exactly equal; the first such view wins.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(a.getString(stringId))) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + a.getString(stringId));
    }
}
