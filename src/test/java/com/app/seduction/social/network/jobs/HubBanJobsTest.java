/*
 * Drives a signed-in owner's hub and ban screens through the test host. It checks the empty-hub
 * message, a hub list that loads more rows once its last row is selected, and rows that open the
 * chosen member's profile. Members and their hub or ban links are posted to the test server with
 * the owner's API key before each screen opens, so the screen reads them as it loads.
 */
package com.app.seduction.social.network.jobs;

import android.widget.ListView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.MyBanActivity;
import com.app.seduction.social.network.activity.MyHubActivity;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.model.UserProfile;

import org.junit.Test;

import host.AppHost;

import static org.junit.Assert.assertEquals;

/** The hub list and the ban list, page by page, each row opening the member's profile. */
public class HubBanJobsTest extends AppTestBase {

    @Test
    public void hubListPagesAndBanListOpenTheirMembers() throws Exception {
        String me = newMember("Owner", 1);
        post("add_ban/" + id(newMember("Banned", 2)), apiKey(me));
        MainActivity main = signIn(me);

        main.openHub();
        MyHubActivity empty = (MyHubActivity) host.runUntil(MyHubActivity.class, 5000);
        String none = empty.getString(R.string.message_empty_hub);
        // Before any hub member is added, the list shows only the empty-hub text.
        waitFor(() -> AppHost.texts(empty).contains(none));
        empty.onBackPressed();
        host.runUntil(MainActivity.class, 5000);

        // 21 members is one more than the 20 rows the list holds at first, so reaching the end
        // must fetch the rest.
        for (int i = 1; i <= 21; i++) {
            post("add_hub/" + id(newMember("Hub" + i, 2)), apiKey(me));
        }
        main.openHub();
        MyHubActivity hub = (MyHubActivity) host.runUntil(MyHubActivity.class, 5000);
        ListView hubs = hub.findViewById(R.id.list1);
        waitFor(() -> hubs.getCount() == 20);
        // Selecting row 19, the last one loaded, brings in row 21. Rows keep the order the members
        // were added in, with Hub1 first and Hub21 last.
        hubs.setSelection(19);
        waitFor(() -> hubs.getCount() == 21);
        assertEquals("Hub1", ((UserProfile) hubs.getItemAtPosition(0)).getName());
        assertEquals("Hub21", ((UserProfile) hubs.getItemAtPosition(20)).getName());
        hubs.setSelection(0);
        // Scrolling back to the top lets a row view for Hub1 exist again before it is clicked.
        waitFor(() -> row(hubs, "Hub1") != null);
        row(hubs, "Hub1").performClick();
        SeeProfilActivity see = (SeeProfilActivity) host.runUntil(SeeProfilActivity.class, 5000);
        assertEquals("Hub1", text(see, R.id.textViewPseudo));
        // Hub1 is in the owner's hub, so the profile's hub button carries the remove icon.
        assertEquals(R.drawable.icon_favorite_remove, background(see, R.id.btnAddRemoveHub));
        see.onBackPressed();
        host.runUntil(MyHubActivity.class, 5000).onBackPressed();
        host.runUntil(MainActivity.class, 5000);

        main.openBan();
        MyBanActivity ban = (MyBanActivity) host.runUntil(MyBanActivity.class, 5000);
        ListView bans = ban.findViewById(R.id.list1);
        waitFor(() -> row(bans, "Banned") != null);
        assertEquals(1, bans.getCount());
        row(bans, "Banned").performClick();
        see = (SeeProfilActivity) host.runUntil(SeeProfilActivity.class, 5000);
        assertEquals("Banned", text(see, R.id.textViewPseudo));
        // For a banned member, the ban button offers removal from the ban list.
        assertEquals(see.getString(R.string.remove_to_ban), text(see, R.id.btnAddRemoveBan));
    }
}
