/*
 * Turns server JSON objects into SortableItem messages and UserProfile members, and updates hub
 * and ban flags on a list of members already in memory. Each parse method reads a fixed set of
 * keys with JSONObject getInt and getString, which throw JSONException when a key is missing, so
 * any absent field outside the date block aborts the whole parse. parseMessage also reads the
 * selected member from the MyApplication singleton. parseFullMember reads everything parseMember
 * reads plus the account's own settings, and passes them to a longer UserProfile constructor.
 */
package com.app.seduction.social.network.util;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.model.SortableItem;
import com.app.seduction.social.network.model.UserProfile;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonParser
{
	public static SortableItem parseMessage(JSONObject jsonObject) throws JSONException
	{
		Integer idMsg = jsonObject.getInt("id");
		Integer idMemberFrom = jsonObject.getInt("idMemberFrom");
		Integer idMemberTo = jsonObject.getInt("idMemberTo");
		// Any nonzero value counts as read; for example, 1 or 2 both give true and only 0 gives
		// false.
		Boolean readMessage = jsonObject.getInt("readMessage") != 0;
		String content = jsonObject.getString("content");
		String msgDatetime = jsonObject.getString("msgDatetime");

		// The sixth argument is true only when a member is selected and that member's id equals
		// idMemberFrom. Integer.equals compares values, so boxed ids above the cache range still
		// match. new Date() is the parse time; the server's time is kept only as the msgDatetime
		// string.
		return new SortableItem
		(
			idMsg, idMemberFrom, idMemberTo, "", "",
			(MyApplication.getInstance().getSelectedMember() != null && idMemberFrom.equals(MyApplication.getInstance().getSelectedMember().getUserId())),
			false, new Date(), readMessage, content, msgDatetime, "", ""
		);
	}

	/**
	 * Builds the shorter UserProfile used for other members. It has no email, settings, ratings or
	 * payload, and passes three empty strings before the hub and ban flags.
	 */
	public static UserProfile parseMember(JSONObject jsonObject) throws JSONException
	{
		Integer userId = jsonObject.getInt("id");
		String name = jsonObject.getString("pseudo");
		String language = jsonObject.getString("lang");
		String languages = jsonObject.getString("lang2");
		String title = jsonObject.getString("title");
		Integer gender = jsonObject.getInt("gender");
		Integer typeLogin = jsonObject.getInt("typeLogin");
		Integer status = jsonObject.getInt("status");
		Integer height = jsonObject.getInt("height");
		Integer weight = jsonObject.getInt("weight");
		Integer category = jsonObject.getInt("category");
		Integer premium = jsonObject.getInt("premium");
		Boolean online = jsonObject.getInt("online") != 0;
		Date dateOfBirth = null;
		Date lastActivity = null;

		// parseDate gives null for an unreadable date. Both reads share one try, so only a missing
		// dateOfBirth key also leaves lastActivity null, and it is only logged.
		try
		{
			dateOfBirth = AppUtils.parseDate(jsonObject.getString("dateOfBirth"), 2);
			lastActivity = AppUtils.parseDate(jsonObject.getString("lastActivity"), 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String idFacebook = jsonObject.getString("idFacebook");
		String urlPhoto1S = jsonObject.getString("urlPicture1S");
		String urlPhoto1 = jsonObject.getString("urlPicture1");
		String urlPhoto2 = jsonObject.getString("urlPicture2");
		String urlPhoto3 = jsonObject.getString("urlPicture3");
		String urlProfil = jsonObject.getString("urlProfil");
		String interests = jsonObject.getString("interests");
		String description = jsonObject.getString("description");
		String hub = jsonObject.getString("inHub");
		// org.json turns a JSON null into the string "null", so "inHub": null gives false. Any
		// other value gives true, for example 5 (read as "5") or even an empty string.
		Boolean inHub = !"null".equalsIgnoreCase(hub);
		String ban = jsonObject.getString("inBan");
		Boolean isBanned = !"null".equalsIgnoreCase(ban);

		return new UserProfile
		(
				userId, name, language, languages, title,
				gender, typeLogin, status, category, height, weight, premium, online,
				dateOfBirth, lastActivity, idFacebook, urlPhoto1S, urlPhoto1, urlPhoto2, urlPhoto3, urlProfil,
				interests, description, "", "", "", inHub, isBanned
		);
	}

	/**
	 * Used for the member's own account. It adds email, validEmail, the cfg notification and
	 * visibility switches, vldCgu, the rating value and count, and "payload", which is stored as
	 * meta.
	 */
	public static UserProfile parseFullMember(JSONObject jsonObject) throws JSONException
	{
		Integer userId = jsonObject.getInt("id");
		String name = jsonObject.getString("pseudo");
		String email = jsonObject.getString("email");
		String language = jsonObject.getString("lang");
		String languages = jsonObject.getString("lang2");
		String title = jsonObject.getString("title");
		Integer gender = jsonObject.getInt("gender");
		Integer typeLogin = jsonObject.getInt("typeLogin");
		Integer status = jsonObject.getInt("status");
		Integer height = jsonObject.getInt("height");
		Integer weight = jsonObject.getInt("weight");
		Integer category = jsonObject.getInt("category");
		Boolean validEmail = jsonObject.getInt("validEmail") != 0;
		Integer premium = jsonObject.getInt("premium");
		Boolean online = jsonObject.getInt("online") != 0;
		Date dateOfBirth = null;
		Date creationDate = null;
		Date lastLogin = null;
		Date lastActivity = null;

		// The four reads share one try. parseDate gives null for an unreadable date; a missing key
		// leaves that date and every later one null, while the earlier ones keep their values.
		try
		{
			dateOfBirth = AppUtils.parseDate(jsonObject.getString("dateOfBirth"), 2);
			creationDate = AppUtils.parseDate(jsonObject.getString("createdAt"), 1);
			lastLogin = AppUtils.parseDate(jsonObject.getString("lastLogin"), 1);
			lastActivity = AppUtils.parseDate(jsonObject.getString("lastActivity"), 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String idFacebook = jsonObject.getString("idFacebook");
		Boolean notificationMessage = jsonObject.getInt("cfgNotifNewmessage") != 0;
		Boolean notificationDiscussion = jsonObject.getInt("cfgNotifDiscussnearby") != 0;
		Boolean notificationProfil = jsonObject.getInt("cfgNotifVisitprofile") != 0;
		Boolean showProfil = jsonObject.getInt("cfgShowMyProfile") != 0;
		Boolean showMyDistance = jsonObject.getInt("cfgShowMyDistanceHub") != 0;
		Boolean hideProfileToFree = jsonObject.getInt("cfgPremHideMyProfToFree") != 0;
		Boolean showOnlyPremiumProfiles = jsonObject.getInt("cfgPremShowMeOnlyPremiumProf") != 0;
		Boolean termsAccepted = jsonObject.getInt("vldCgu") != 0;
		// ratingValue and ratingNumber are read as separate ints; no average is computed here.
		Integer rating = jsonObject.getInt("ratingValue");
		Integer ratingCount = jsonObject.getInt("ratingNumber");
		String urlPhoto1S = jsonObject.getString("urlPicture1S");
		String urlPhoto1 = jsonObject.getString("urlPicture1");
		String urlPhoto2 = jsonObject.getString("urlPicture2");
		String urlPhoto3 = jsonObject.getString("urlPicture3");
		String urlProfil = jsonObject.getString("urlProfil");
		String interests = jsonObject.getString("interests");
		String description = jsonObject.getString("description");
		String meta = jsonObject.getString("payload");
		String hub = jsonObject.getString("inHub");
		Boolean inHub = !"null".equalsIgnoreCase(hub);
		String ban = jsonObject.getString("inBan");
		Boolean isBanned = !"null".equalsIgnoreCase(ban);
		
		return new UserProfile
		(
				userId, name, email, language, languages, title,
				gender, typeLogin, status, category, height, weight, validEmail, premium, online,
				dateOfBirth, creationDate, lastLogin, lastActivity, idFacebook,
				notificationMessage, notificationDiscussion, notificationProfil, showProfil,
				showMyDistance, hideProfileToFree, showOnlyPremiumProfiles, termsAccepted, rating, ratingCount,
				urlPhoto1S, urlPhoto1, urlPhoto2, urlPhoto3, urlProfil, interests, description,
				"", "", "", inHub, isBanned, meta
		);
	}
	
	/**
	 * Sets inHub and banned on every entry whose id equals userId, so duplicates are all updated.
	 * Null entries, or entries with a null id, are written to stderr with details and skipped. A
	 * null userId matches nothing.
	 */
	public static void updateMemberFlags(String details, ArrayList<UserProfile> members, Integer userId, boolean inHub, boolean banned)
	{
		for(UserProfile member : members)
		{
			if(member == null || member.getUserId() == null)
			{
				System.err.println("error " + details + " member null " + (member != null ? member.getName() : null));
				continue;
			}
			
			// The setters run only when the value differs, so unchanged members are not touched.
			if(member.getUserId().equals(userId) && member.getInHub() != inHub)
				member.setInHub(inHub);

			if(member.getUserId().equals(userId) && member.getBanned() != banned)
				member.setBanned(banned);
		}
	}
}
