/*
 * Handles the reply to a message-page request: the JSON list array becomes UserProfile rows
 * carrying text, time, read state and whether the current member sent them. The rows go with the
 * page number to ListViewHelper, which updates the owning ItemListFragment's list; then the
 * spinner stops and tab 2's icon shows whether any incoming message is unread. Error statuses go
 * to MessageHelper, and the base ApiCallback.onResponse runs last in every case.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageCallback extends ApiClient.ApiCallback {

    final ItemListFragment fragment;
    final int page;

    MessageCallback(ItemListFragment fragment, ApiClient apiClient, String tag, final int page) {
        // ApiCallback is an inner class of ApiClient, so this qualified super call binds the
        // callback to the given client.
        apiClient.super(tag);
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(Response response) {
        try {
            // Set before the status check, so it is raised even for an HTTP error or bad JSON.
            MyApplication.getInstance().messagesLoaded = true;
            if (response.isSuccessful()) {

                // A missing field in any element throws JSONException and drops the whole page,
                // leaving the list unchanged.
                String jsonData = response.body().string();
                JSONObject json = new JSONObject(jsonData);

                // get array
                JSONArray membersArray = json.getJSONArray("list");

                ArrayList<UserProfile> messages = new ArrayList<>(membersArray.length());

                // Example: rows (unread, from another member) and (read, from me) give true; a
                // single unread row sent by me gives false.
                Boolean hasUnreadMessage = false;
                for(int i=0;i<membersArray.length();i++){
                    JSONObject obj = membersArray.getJSONObject(i);
                    UserProfile userProfile = ApiJsonParser.parseMember(obj);
                    String messageText = obj.getString("content");
                    String messageDate = obj.getString("msgDatetime");
                    // Any nonzero readMessage counts as read.
                    Boolean isRead =  obj.getInt("readMessage") != 0;
                    Integer senderId = obj.getInt("idMemberFrom");

                    // A message whose idMemberFrom equals the current member's id is marked sentByMe.
                    // Both branches set the value explicitly.
                    if(senderId.equals(MyApplication.getInstance().getCurrentMember().getUserId())) {
                        userProfile.setSentByMe(true);
                    } else {
                        userProfile.setSentByMe(false);
                    }

                    if(!isRead && !userProfile.getSentByMe()){
                        hasUnreadMessage = true;
                    }

                    // The message text, time and read value are carried in the rowText, rowDate
                    // and read fields.
                    userProfile.setRowText(messageText);
                    userProfile.setRowDate(messageDate);
                    userProfile.setRead(isRead);
                    messages.add(userProfile);
                }

                ListViewHelper.refreshListView(fragment.listView, fragment.adapter, fragment.items, messages, page == 0);
                ListViewHelper.stopRefreshing(fragment.refreshLayout);
                // Needs the fragment attached to a MainActivity; a failed cast or a null activity
                // is caught by the generic handler below.
                ListViewHelper.updateTabIcon(((MainActivity)fragment.getActivity()).getListFragment(), 2, hasUnreadMessage);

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
