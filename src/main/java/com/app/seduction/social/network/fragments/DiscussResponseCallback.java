package com.app.seduction.social.network.fragments;

import android.util.Log;

import com.app.seduction.social.network.MyApplication;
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

/**
 * Handles one page of the nearby discussion list for DiscussNearbyFragment. Page 0 replaces the
 * list and any other page appends to it.
 */
class DiscussResponseCallback extends ApiClient.ApiCallback {
        final DiscussNearbyFragment fragment;
        final int page;

        DiscussResponseCallback(DiscussNearbyFragment fragment, ApiClient apiClient, String tag, int page) {
            apiClient.super(tag); // set request tag
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void onResponse(Response response) {
            try {

                MyApplication.getInstance().discussLoaded = true;

                if (response.isSuccessful()) {

                    String json = response.body().string();

                    JSONObject root = new JSONObject(json);
                    JSONArray items = root.getJSONArray("list"); // nearby discussion messages

                    // Every item is parsed into pendingItems before the fragment's list is
                    // touched, so a JSON error in any item drops the whole page and leaves the
                    // shown list unchanged.
                    ArrayList<UserProfile> pendingItems = new ArrayList<UserProfile>(items.length());
                    for (int ii = 0; ii < items.length(); ii++) {
                        JSONObject item = items.getJSONObject(ii);
                        UserProfile member = ApiJsonParser.parseMember(item);

                        // "content", "msgDatetime" and "idMemberFrom" are required; a missing key
                        // throws JSONException.
                        String textMsg = item.getString("content");
                        String dateMsg = item.getString("msgDatetime");
                        Integer idMbFrom  = item.getInt("idMemberFrom");

                        member.setSentByMe(false);
                        // The message text is carried in the profile's rowText field and its
                        // timestamp in the rowDate field.
                        member.setRowText(textMsg);
                        member.setRowDate(dateMsg);
                        member.setRead(false);

                        pendingItems.add(member);
                    }



                    // Display new list items: they replace the previous ones on the first page
                    // (first page loading or refresh) and are added to them on later pages
                    ListViewHelper.refreshListView(fragment.listView, fragment.adapter, fragment.messages, pendingItems, page == 0);
                    // Only a fresh first page scrolls back to the top; appended pages keep the
                    // scroll position.
                    if (page == 0) {
                        fragment.listView.smoothScrollToPosition(0); // scroll to top of list
                    }

                    ListViewHelper.stopRefreshing(fragment.refreshLayout);



                } else {
                    MessageHelper.showHttpError(this.tag, response.code());
                }

            } catch (JSONException exJson) {
                // Error message to track JSON parsing issue
                Log.e("RestApi", "Cannot process JSON results", exJson);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every outcome, because both catch blocks swallow their exception.
            super.onResponse(response);
        }
    }
