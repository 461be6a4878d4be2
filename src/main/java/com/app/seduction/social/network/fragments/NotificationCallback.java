/*
 * Handles the reply to a notification-page request: the JSON list array becomes UserProfile rows
 * with text, time and read state, never marked as sent by the current member. After ListViewHelper
 * updates the owning ItemListFragment, tab 3's icon and the ShortcutBadger launcher badge reflect
 * whether a counted notification is unread. Error statuses go to MessageHelper, and the base
 * ApiCallback.onResponse runs last in every case.
 */
package com.app.seduction.social.network.fragments;

import android.util.Log;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.ListViewHelper;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationCallback extends ApiClient.ApiCallback {

    final ItemListFragment fragment;
    final int page;

    NotificationCallback(ItemListFragment fragment, ApiClient apiClient, String tag, final int page) {
        apiClient.super(tag);
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(Response response) {
        try {
            // Raised before the status check, so even a failed reply marks notifications as
            // loaded.
            MyApplication.getInstance().notifsLoaded = true;
            if (response.isSuccessful()) {

                String jsonData = response.body().string();
                // Any missing field throws JSONException and drops the whole page before the list
                // or badge changes.
                JSONObject json = new JSONObject(jsonData);

                // get array
                JSONArray membersArray = json.getJSONArray("list");

                ArrayList<UserProfile> notifications = new ArrayList<>(membersArray.length());
                Boolean hasUnreadNotif = false;
                for(int i=0;i<membersArray.length();i++){
                    JSONObject obj = membersArray.getJSONObject(i);
                    UserProfile userProfile = ApiJsonParser.parseMember(obj);
                    String notifMessage = obj.getString("content");
                    String notifDate = obj.getString("notifDatetime");
                    Boolean isRead = obj.getInt("readNotif") != 0;
                    // Unread rows whose content is exactly NOTIF_NEW_MESSAGE are not counted, so a
                    // page holding only such rows leaves the flag false.
                    if(!isRead && !"NOTIF_NEW_MESSAGE".equals(notifMessage)){
                        hasUnreadNotif = true;
                    }

                    // The notification text, time and read value are carried in the rowText,
                    // rowDate and read fields.
                    userProfile.setRowText(notifMessage);
                    userProfile.setRowDate(notifDate);
                    userProfile.setRead(isRead);
                    userProfile.setSentByMe(false);
                    notifications.add(userProfile);
                }

                ListViewHelper.refreshListView(fragment.listView, fragment.adapter, fragment.items, notifications, page == 0);
                ListViewHelper.stopRefreshing(fragment.refreshLayout);
                // Index 3 is the notifications page built by TabsFragment.
                ListViewHelper.updateTabIcon(((MainActivity)fragment.getActivity()).getListFragment(), 3, hasUnreadNotif);

                // The badge shows 1, not the number of unread rows, and is cleared when none
                // count.
                if(hasUnreadNotif) {
                    ShortcutBadger.applyCount(fragment.getActivity(), 1);
                } else {
                    ShortcutBadger.removeCount(fragment.getActivity());
                }
            } else {
                MessageHelper.showHttpError(this.tag, response.code());
            }
        } catch (JSONException e) {
            Log.e("RestApi", "Cannot process JSON results", e);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Runs after success, error status or exception alike.
        super.onResponse(response);
    }
}
