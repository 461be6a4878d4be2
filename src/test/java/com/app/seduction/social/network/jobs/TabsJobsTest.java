/*
 * Drives the main screen's four list tabs end to end against the test server. Each test creates
 * members and posts through the web service helpers, places the device, signs in, and waits for
 * the tab fragment held on the application singleton. It then reads rows through the list adapter.
 * Loading is asynchronous, so every check on list contents polls with waitFor, and the helpers at
 * the bottom turn adapter rows into names, subtitles, colours and icon resources.
 */
package com.app.seduction.social.network.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.ShareActivity;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.view.AgeRangeDialog;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four tabs of the main screen, each in a place of its own so that no other list mixes in. */
public class TabsJobsTest extends AppTestBase {

    /**
     * Clears the property after every test, so the value one test sets never reaches another,
     * whatever order JUnit runs them in.
     */
    @After
    public void restoreLimit() {
        System.clearProperty("ws.msg.limit");
    }

    @Test
    public void nearbyTalkTabPagesRefreshesPostsAndOpensMenu() throws Exception {
        double lat = 35.68, lng = 139.69;
        // Set for this test only; restoreLimit clears it again.
        System.setProperty("ws.msg.limit", "100");
        // Posts 25 nearby messages numbered 1 to 25 at the same spot where the reader will sign
        // in, so all of them are in range.
        String alice = newMember("Alice", 2, "1995-01-01", lat, lng);
        for (int i = 1; i <= 25; i++) {
            post("new_message_nearby", apiKey(alice), "content", "tip " + i, "type", "0");
        }
        MainActivity main = signInAt(newMember("Bob", 1, "1996-01-01", lat, lng), lat, lng);
        // The fragment field on the application singleton stays null until the pager creates it,
        // so waitForTab polls for both the fragment and its view.
        Fragment tab = waitForTab(() -> MyApplication.getInstance().discussTab);
        ListView list = list(tab);
        // The first page holds 20 rows, newest first: with 25 posts, row 0 is "tip 25".
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("tip 25", subtitle(list, 0).getText().toString());

        // Selecting the last of the 20 rows brings the list to its bottom, which asks for the next
        // page; the remaining 5 posts take the count to 25, with "tip 1" last.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("tip 1", subtitle(list, 24).getText().toString());

        EditText input = tab.getView().findViewById(R.id.editTextMsg);
        input.setText("Hello Tokyo");
        tab.getView().findViewById(R.id.chatSendButton).performClick();
        // The input is emptied only after the post succeeds, so an empty field marks the request
        // as done before the toast is read.
        waitFor(() -> input.getText().length() == 0);
        assertEquals(main.getString(R.string.message_posted_nearby), ShadowToast.getTextOfLatestToast());
        list.setSelection(0);                 // pull to refresh is there at the top of the list only
        MyApplication.getInstance().discussTab.onRefresh();
        // A refresh starts over at the first page, 20 of the now 26 posts, with the new post on
        // top.
        waitFor(() -> list.getAdapter().getCount() == 20 && "Hello Tokyo".contentEquals(subtitle(list, 0).getText()));

        // a post the web service refuses (an unknown key), then one with no member: send comes back, text kept
        View send = tab.getView().findViewById(R.id.chatSendButton);
        UserProfile bob = MyApplication.getInstance().getCurrentMember();
        String key = bob.getApiKey();
        // The server refuses a post made with a key it does not know.
        bob.setApiKey("unknown");
        input.setText("Again");
        send.performClick();
        // Send is disabled while the request is in flight and comes back once the refusal arrives.
        assertFalse(send.isEnabled());
        waitFor(() -> send.isEnabled());
        // With no current member the click sends nothing; idle lets queued work run before the
        // check that send stays enabled and the text is kept.
        MyApplication.getInstance().setCurrentMember(null);
        send.performClick();
        idle(100);
        assertTrue(send.isEnabled());
        assertEquals("Again", input.getText().toString());
        // Puts the shared member and key back so the menu checks below run signed in.
        MyApplication.getInstance().setCurrentMember(bob);
        bob.setApiKey(key);

        View coach = tab.getView().findViewById(R.id.fab1);
        // fab opens the menu; fab1 is clickable only once the menu is open.
        tab.getView().findViewById(R.id.fab).performClick();
        assertTrue(coach.isClickable());
        coach.performClick();
        // getNextStartedActivity hands out started intents in order, so each assertion reads the
        // intent its own click started.
        assertEquals("market://details?id=com.app.coachseduction", shadowOf(main).getNextStartedActivity().getDataString());
        tab.getView().findViewById(R.id.fab2).performClick();
        assertEquals("market://details?id=com.app.smsseduction", shadowOf(main).getNextStartedActivity().getDataString());
        tab.getView().findViewById(R.id.fab3).performClick();
        // fab3 starts ShareActivity; runUntil waits up to 10000 ms for it.
        assertTrue(host.runUntil(ShareActivity.class, 10000) instanceof ShareActivity);
    }

    @Test
    public void nearbyMembersTabFiltersByDistanceGenderAndAge() throws Exception {
        double lat = -33.92, lng = 18.42;
        // Latitude offsets set distances: one degree is about 111 km, so 0.04 is about 4.4 km, 0.2
        // about 22 km and 1.35 about 150 km.
        newMember("Carl", 1, "1996-01-01", lat, lng);
        newMember("Diane", 2, "1998-01-01", lat + 0.04, lng);
        newMember("Gus", 1, "1970-01-01", lat, lng);
        newMember("Fred", 1, "1996-01-01", lat + 1.35, lng);
        for (int i = 0; i < 19; i++) {
            // Nineteen extra members push the result past one page of 20.
            newMember("Extra", 2, "1995-01-01", lat + 0.2, lng);
        }
        signInAt(newMember("Bob", 1, "2000-01-01", lat, lng), lat, lng);
        Fragment tab = waitForTab(() -> MyApplication.getInstance().memberTab);
        ListView list = list(tab);
        // The default 18/35 age range leaves out the member born decades earlier, so 23 of the 24
        // created members are listed: 20 on the first page and 3 on the second.
        waitFor(() -> list.getAdapter().getCount() == 20);
        // the tab loads its first page twice at start (before and after the distance spinner reports): scroll
        // to the bottom until the second page is there
        waitFor(() -> {
            // Each poll selects the last row again, which repeats the bottom-of-list request in
            // case a load was still running when it first fired.
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == 23;
        });

        ((Spinner) tab.getView().findViewById(R.id.spinnerDistance)).setSelection(5);
        // Distance choice 5 keeps the members at about 4.4 km or less and drops those at 22 km and
        // 150 km, leaving three.
        waitFor(() -> names(list).equals(Arrays.asList("Carl", "Bob", "Diane")));
        // Tapping ivFemale drops the member created with gender 2, the only one of that gender
        // left.
        tab.getView().findViewById(R.id.ivFemale).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("Carl", "Bob")));

        TextView age = tab.getView().findViewById(R.id.txtSelectAge);
        // The label shows the age range as min/max.
        assertEquals("18/35", age.getText().toString());
        age.performClick();
        AgeRangeDialog dialog = (AgeRangeDialog) ShadowDialog.getLatestDialog();
        @SuppressWarnings("unchecked")
        RangeSeekBar<Integer> slider = (RangeSeekBar<Integer>) find(dialog.getWindow().getDecorView(), RangeSeekBar.class);
        // Raising the max first keeps the new min of 50 from going above the old max of 35.
        slider.setSelectedMaxValue(60);
        slider.setSelectedMinValue(50);
        ((ViewGroup) slider.getParent()).getChildAt(2).performClick();
        // Confirming through the slider parent's third child writes the range back to the label at
        // once; the list reloads afterwards.
        assertEquals("50/60", age.getText().toString());
        // Only the member born earliest falls between 50 and 60.
        waitFor(() -> names(list).equals(Arrays.asList("Gus")));
    }

    @Test
    public void messagesTabMarksUnreadConversations() throws Exception {
        double lat = -33.87, lng = 151.21;
        String alice = newMember("Alice", 2, "1995-01-01", lat, lng);
        String carl = newMember("Carl", 1, "1995-01-01", lat, lng);
        String bob = newMember("Bob", 1, "1996-01-01", lat, lng);
        // The signed-in member writes to one member and receives an unread message from another,
        // so there is one thread they started and one incoming.
        post("new_message/" + server.member(carl).get("id"), apiKey(bob), "content", "Hey Carl");
        post("new_message/" + server.member(bob).get("id"), apiKey(alice), "content", "Hi Bob");
        MainActivity main = signInAt(bob, lat, lng);
        ListView list = list(waitForTab(() -> MyApplication.getInstance().messageTab));
        waitFor(() -> list.getAdapter().getCount() == 2);

        // The incoming thread lists first; its unread message uses myTextUnread, while the
        // member's own message shows myTextRead and the replied icon.
        assertEquals(Arrays.asList("Alice", "Carl"), names(list));
        assertEquals("Hi Bob", subtitle(list, 0).getText().toString());
        assertEquals(color(R.color.myTextUnread), subtitle(list, 0).getCurrentTextColor());
        assertEquals("Hey Carl", subtitle(list, 1).getText().toString());
        assertEquals(color(R.color.myTextRead), subtitle(list, 1).getCurrentTextColor());
        assertEquals(R.drawable.icon_message_replied, shadowOf(((ImageView) row(list, 1).findViewById(R.id.imageState))
                .getDrawable()).getCreatedFromResId());
        // Tab icons sit in the strip at positions 0 to 3; the messages icon at 2 switches to
        // icon_top_msg3 once an unread message exists.
        waitFor(() -> tabIcon(main, 2) == R.drawable.icon_top_msg3);
    }

    @Test
    public void notificationsTabMarksUnreadAndSetsLauncherBadge() throws Exception {
        double lat = -22.9, lng = -43.2;
        // Registers a receiver with a filter for the badge action, so that a query for that action
        // finds a receiver.
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        String alice = newMember("Alice", 2, "1995-01-01", lat, lng);
        String bob = newMember("Bob", 1, "1996-01-01", lat, lng);
        // Two notifications are queued for the member; the later visit lists first in row 0.
        post("add_hub/" + server.member(bob).get("id"), apiKey(alice));
        post("visit_profile/" + server.member(bob).get("id"), apiKey(alice));
        // Broadcasts already sent are counted, so lastBadge reads only the ones sent after
        // sign-in.
        int seen = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        MainActivity main = signInAt(bob, lat, lng);
        ListView list = list(waitForTab(() -> MyApplication.getInstance().notifTab));
        waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals(Arrays.asList("Alice", "Alice"), names(list));
        assertEquals(main.getString(R.string.message_ws_NOTIF_VISIT_PROFILE), subtitle(list, 0).getText().toString());
        assertEquals(main.getString(R.string.message_ws_NOTIF_ADD_HUB), subtitle(list, 1).getText().toString());
        assertEquals(color(R.color.myTextUnread), subtitle(list, 0).getCurrentTextColor());
        waitFor(() -> tabIcon(main, 3) == R.drawable.icon_top_notif3);
        assertEquals(Integer.valueOf(1), lastBadge(seen));

        // After the refresh, the icon goes back to icon_top_notif2, the first row reads as read,
        // and the last badge sent is 0.
        MyApplication.getInstance().notifTab.onRefresh();
        waitFor(() -> tabIcon(main, 3) == R.drawable.icon_top_notif2);
        assertEquals(color(R.color.myTextRead), subtitle(list, 0).getCurrentTextColor());
        assertEquals(Integer.valueOf(0), lastBadge(seen));
    }

    /**
     * Places the device before signing in, so the first location the app reads is this one.
     */
    private MainActivity signInAt(String email, double lat, double lng) {
        AppHost.placeDevice(lat, lng);
        return signIn(email);
    }

    /** The count of the last launcher badge update sent after the first {@code seen} broadcasts. */
    private static Integer lastBadge(int seen) {
        // Stays null when no badge update follows seen; a badge intent without the extra yields
        // -1.
        Integer count = null;
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only intents after the first seen are scanned, and each match overwrites count, so the
        // last update wins.
        for (Intent i : sent.subList(seen, sent.size())) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /**
     * Each tab in the strip is a LinearLayout whose first child is its icon; the drawable's source
     * resource identifies which icon is set.
     */
    private static int tabIcon(MainActivity main, int position) {
        LinearLayout tab = (LinearLayout) main.getListFragment().getTabLayout().getTabStrip().getChildAt(position);
        return shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static <T extends Fragment> T waitForTab(java.util.function.Supplier<T> tab) {
        // Polls until the supplier yields a fragment with a view, then returns the supplier's
        // current value.
        waitFor(() -> tab.get() != null && tab.get().getView() != null);
        return tab.get();
    }

    private static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.list1);
    }

    private static View row(ListView list, int i) {
        // Builds the row anew with no view to recycle, so it reflects the adapter's data even for
        // rows off screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static TextView subtitle(ListView list, int i) {
        return row(list, i).findViewById(R.id.textView1b);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.textView1)).getText().toString());
        }
        return names;
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
