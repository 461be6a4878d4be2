/*
 * Seeds the server through post with members, a nearby tip, a message, a hub and a ban, then signs
 * Bob in next to them and collects the list of four tabs. It reloads with answered() blocking the
 * test thread, and the main looper with it, until every web call is done, so any row change seen
 * is the looper's doing. The three list screens are then checked the same way for the selected
 * member. answered() reads the web client's dispatcher, and counts() takes a snapshot of row
 * counts in tab order.
 */
package com.app.seduction.social.network.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.DiscussActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.MyBanActivity;
import com.app.seduction.social.network.activity.MyHubActivity;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.config.ListType;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seven lists change their rows only when the main looper runs, in the task that tells the ListView
 * (ListViewHelper): a reload answered while the looper is held changes no row.
 */
public class ListViewHelperTest extends AppTestBase {

    @Test
    public void reloadsAnsweredWhileTheMainLooperIsHeldChangeNoRowUntilItRuns() throws Exception {
        // One shared point for the members who must show as nearby; Carl is placed at 0,0, far
        // from it.
        double lat = 64.14, lng = -21.94;
        String alice = newMember("Alice", 2, "1995-01-01", lat, lng);
        String bob = newMember("Bob", 1, "1996-01-01", lat, lng);
        post("new_message_nearby", apiKey(alice), "content", "tip 1", "type", "0");
        post("new_message/" + id(bob), apiKey(alice), "content", "Hi Bob");
        post("add_hub/" + id(alice), apiKey(bob));
        post("add_ban/" + id(newMember("Carl", 1, "1995-01-01", 0, 0)), apiKey(bob));
        AppHost.placeDevice(lat, lng);
        MainActivity main = signIn(bob);
        MyApplication app = MyApplication.getInstance();
        // The tab views must exist before findViewById can be called on them below.
        waitFor(() -> app.notifTab.getView() != null && app.discussTab.getView() != null && app.memberTab.getView() != null);
        List<ListView> tabs = new ArrayList<>();
        // This order fixes the index of each count: 0 discuss, 1 members, 2 messages, 3
        // notifications.
        for (android.support.v4.app.Fragment tab : Arrays.asList(app.discussTab, app.memberTab, app.messageTab, app.notifTab)) {
            tabs.add(tab.getView().findViewById(R.id.list1));
        }
        // The notification count is only required to be above zero because its exact value is not
        // pinned down here.
        waitFor(() -> counts(tabs).subList(0, 3).equals(Arrays.asList(1, 2, 1)) && counts(tabs).get(3) > 0);

        post("new_message_nearby", apiKey(alice), "content", "tip 2", "type", "0");
        post("new_message/" + id(bob), apiKey(newMember("Dora", 2, "1995-01-01", lat, lng)), "content", "Hello");
        // Snapshot taken before the reload so the held-looper check below has something to compare
        // with.
        List<Integer> before = counts(tabs);
        main.refreshList(ListType.LIST_TYPE_ALLS_FRAGMENT);
        answered();
        // Every answer has arrived, yet no count moved, because the looper has not run.
        assertEquals(before, counts(tabs));
        // The second tip and Dora's message and arrival raise the first three counts by one each,
        // from 1,2,1 to 2,3,2.
        waitFor(() -> counts(tabs).subList(0, 3).equals(Arrays.asList(2, 3, 2)) && counts(tabs).get(3) > before.get(3));

        // Logs Alice in to get her full member record, so the three screens below load her lists.
        app.setSelectedMember(ApiJsonParser.parseFullMember(new JSONObject(post("login", null, "email", alice,
                "password", Encryptor.encode(new Encryptor().encrypt(PASSWORD))))));
        for (Class<? extends Activity> screen : Arrays.asList(MyHubActivity.class, MyBanActivity.class, DiscussActivity.class)) {
            // Only create() is called, so the screen is neither started nor resumed.
            Activity created = Robolectric.buildActivity(screen, new Intent(main, screen)).create().get();
            ListView list = created.findViewById(R.id.list1);
            answered();
            assertEquals(0, list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            // The screen name labels the failure, so a failing screen is named.
            assertEquals(screen.getSimpleName(), 1, list.getAdapter().getCount());
        }
    }

    /** Waits, with the main looper held, until the web client has answered every call it was sent. */
    private static void answered() throws Exception {
        Field client = ApiClient.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).getDispatcher();
        // Gives up after 20 seconds of real time rather than hanging the run.
        long end = System.currentTimeMillis() + 20000;
        // Both counts must reach zero: calls still waiting in the queue count as unanswered too.
        while (dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static List<Integer> counts(List<ListView> lists) {
        List<Integer> counts = new ArrayList<>();
        for (ListView list : lists) {
            counts.add(list.getAdapter().getCount());
        }
        return counts;
    }
}
