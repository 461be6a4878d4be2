/*
 * Feeds hand-written JSON through ApiJsonParser's member and message parsers and its flag updater,
 * checking which key lands in which profile getter. LIST holds the keys of a listed member and
 * FULL the extra keys of the member's own record. Each test appends a closing inHub/inBan pair, so
 * the same text yields both shapes. Message parsing reads the selected member from the application
 * singleton, so that test sets it and clears it.
 */
package com.app.seduction.social.network.util;

import static org.junit.Assert.*;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.model.SortableItem;
import com.app.seduction.social.network.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** Member and message JSON as the web service sends it, read into the fields the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ApiJsonParserTest {
    private static final String LIST = "{'id':7,'pseudo':'Anna','lang':'fr','lang2':'0;2;','title':'Hi there',"
            + "'gender':2,'typeLogin':1,'status':1,'category':3,'height':170,'weight':60,'premium':1,'online':1,"
            + "'dateOfBirth':'1990-03-05','lastActivity':'2024-05-06 07:08:09','idFacebook':'','urlPicture1S':'s.jpg',"
            + "'urlPicture1':'b.jpg','urlPicture2':'','urlPicture3':'','urlProfil':'','interests':'1;4;',"
            + "'description':'About me'";
    private static final String FULL = ",'email':'anna@example.org','validEmail':1,'createdAt':'2024-01-02 03:04:05',"
            + "'lastLogin':'2024-05-06 07:00:00','cfgNotifNewmessage':1,'cfgNotifDiscussnearby':0,'cfgNotifVisitprofile':1,"
            + "'cfgShowMyProfile':1,'cfgShowMyDistanceHub':1,'cfgPremHideMyProfToFree':1,"
            + "'cfgPremShowMeOnlyPremiumProf':0,'vldCgu':1,'ratingValue':0,'ratingNumber':0,'payload':'p-1'";

    /**
     * Single quotes keep the literals readable; every apostrophe becomes a double quote, so no
     * value can contain one.
     */
    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void listMemberFillsTheFieldsTheScreensRead() throws Exception {
        // An inHub of 1 becomes true and a null inBan false; 'premium' reads back through getLevel
        // and 'lang2' through getLanguages.
        UserProfile m = ApiJsonParser.parseMember(json(LIST + ",'inHub':1,'inBan':null}"));
        assertEquals(Integer.valueOf(7), m.getUserId());
        assertEquals("Anna", m.getName());
        assertEquals("0;2;", m.getLanguages());
        assertEquals("Hi there", m.getTitle());
        assertEquals(Integer.valueOf(2), m.getGender());
        assertEquals(Integer.valueOf(1), m.getStatus());
        assertEquals(Integer.valueOf(3), m.getCategory());
        assertEquals(Integer.valueOf(170), m.getHeight());
        assertEquals(Integer.valueOf(60), m.getWeight());
        assertEquals(Integer.valueOf(1), m.getLevel());
        assertTrue(m.getOnline());
        // GregorianCalendar counts months from 0, so 2 is March, matching the '-03-' in the text.
        assertEquals(new GregorianCalendar(1990, 2, 5).getTime(), m.getBirthday());
        assertEquals(new GregorianCalendar(2024, 4, 6, 7, 8, 9).getTime(), m.getLastActivity());
        // urlPicture1S feeds the profile image and urlPicture1 the original.
        assertEquals("s.jpg", m.getProfileImageUrl());
        assertEquals("b.jpg", m.getOriginalImageUrl());
        assertEquals("1;4;", m.getInterests());
        assertEquals("About me", m.getDescription());
        assertTrue(m.getInHub());
        assertFalse(m.getBanned());
    }

    @Test
    public void fullMemberAddsTheOwnSettings() throws Exception {
        // Here a null inHub gives false and an inBan of 1 gives true, the reverse of the list
        // case, so a swapped mapping fails one of the two tests.
        UserProfile m = ApiJsonParser.parseFullMember(json(LIST + FULL + ",'inHub':null,'inBan':1}"));
        assertEquals("Anna", m.getName());
        assertEquals("anna@example.org", m.getEmail());
        assertEquals("0;2;", m.getLanguages());
        assertEquals(Integer.valueOf(2), m.getGender());
        assertEquals(Integer.valueOf(170), m.getHeight());
        assertEquals(Integer.valueOf(1), m.getLevel());
        assertTrue(m.getNotifyNewMessage());
        assertFalse(m.getNotifyDiscussNearby());
        assertTrue(m.getHideProfileToFree());
        assertFalse(m.getShowOnlyPremiumProfiles());
        assertTrue(m.getTermsAccepted());
        // The 'payload' value reads back through getNote.
        assertEquals("p-1", m.getNote());
        assertEquals("s.jpg", m.getProfileImageUrl());
        assertFalse(m.getInHub());
        assertTrue(m.getBanned());
    }

    @Test
    public void missingKeyFailsTheItemAndAnEmptyDateIsNull() throws Exception {
        try {
            // Dropping inBan throws JSONException instead of defaulting to false, so one missing
            // key fails the whole item.
            ApiJsonParser.parseMember(json(LIST + ",'inHub':null}"));
            fail("no inBan");
        } catch (JSONException expected) {
        }
        try {
            // parseFullMember needs the FULL keys; LIST alone throws.
            ApiJsonParser.parseFullMember(json(LIST + ",'inHub':null,'inBan':null}"));
            fail("a list member is not a full member");
        } catch (JSONException expected) {
        }
        // An empty dateOfBirth string gives a null birthday while the other fields still parse.
        UserProfile m = ApiJsonParser.parseMember(json(LIST.replace("1990-03-05", "") + ",'inHub':null,'inBan':null}"));
        assertNull(m.getBirthday());
        assertEquals("Anna", m.getName());
    }

    @Test
    public void messagesFromTheSelectedMemberAreMarked() throws Exception {
        JSONArray list = new JSONArray(("[{'id':1,'idMemberFrom':7,'idMemberTo':3,'readMessage':1,'content':'Hello',"
                + "'msgDatetime':'2024-05-06 07:08:09'},{'id':2,'idMemberFrom':3,'idMemberTo':7,'readMessage':0,"
                + "'content':'Hi','msgDatetime':'2024-05-06 07:09:00'}]").replace('\'', '"'));
        // parseMessage compares idMemberFrom with this selected member's id, 7 from LIST: the
        // message from 7 is marked and the one from 3 is not.
        MyApplication.getInstance().setSelectedMember(ApiJsonParser.parseMember(json(LIST + ",'inHub':null,'inBan':null}")));
        SortableItem fromHer = ApiJsonParser.parseMessage(list.getJSONObject(0));
        SortableItem fromMe = ApiJsonParser.parseMessage(list.getJSONObject(1));
        assertTrue(fromHer.getFromSelectedMember());
        assertEquals("Hello", fromHer.getContent());
        assertEquals("2024-05-06 07:08:09", fromHer.getDateTime());
        assertFalse(fromMe.getFromSelectedMember());
        // Cleared so later tests see no selected member; with none, even the message from 7 is not
        // marked.
        MyApplication.getInstance().setSelectedMember(null);
        assertFalse(ApiJsonParser.parseMessage(list.getJSONObject(0)).getFromSelectedMember());
    }

    @Test
    public void updateMemberFlagsSetsEveryEntryOfThatMemberOnly() throws Exception {
        String plain = ",'inHub':null,'inBan':null}";
        UserProfile a = ApiJsonParser.parseMember(json(LIST + plain));
        UserProfile again = ApiJsonParser.parseMember(json(LIST + plain));
        UserProfile other = ApiJsonParser.parseMember(json(LIST.replace("'id':7", "'id':8") + plain));
        // A null entry and a profile from the no-argument constructor sit beside two id-7 copies
        // and an id-8 one, so the call passes only if the updater steps over them without
        // throwing.
        ArrayList<UserProfile> members = new ArrayList<>(Arrays.asList(null, new UserProfile(), a, other, again));
        // Every entry with id 7 gets both flags, not only the first match.
        ApiJsonParser.updateMemberFlags("test", members, 7, true, true);
        assertTrue(a.getInHub() && a.getBanned() && again.getInHub() && again.getBanned());
        assertFalse(other.getInHub() || other.getBanned());
        // Each flag is written as given, so inHub goes back to false while banned stays true.
        ApiJsonParser.updateMemberFlags("test", members, 7, false, true);
        assertFalse(a.getInHub());
        assertTrue(a.getBanned());
        // A null id matches neither id 7 nor id 8, so no inHub flag turns true.
        ApiJsonParser.updateMemberFlags("test", members, null, true, false);
        assertFalse(a.getInHub() || other.getInHub());
    }
}
