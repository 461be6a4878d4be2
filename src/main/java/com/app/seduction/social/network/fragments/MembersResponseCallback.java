/*
 * Turns a reply to a nearby-members request into list rows. Each entry of the "list" array is
 * parsed by ApiJsonParser, and its distance text is put into the row text. ListViewHelper then
 * replaces fragment.members with the batch on page 0 and appends it on later pages. membersLoaded
 * is set on the application before the status is checked. A non-success code is reported with the
 * request tag, JSON errors are logged, and super.onResponse runs after every outcome.
 */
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

class MembersResponseCallback extends ApiClient.ApiCallback {
        /**
         * The callback reads this fragment's listView, adapter, members and refreshLayout fields
         * directly.
         */
        final MembersNearbyFragment fragment;
        /**
         * Page 0 replaces the list; any other page appends to it.
         */
        final int page;

        MembersResponseCallback(MembersNearbyFragment fragment, ApiClient apiClient, String tag, int page) {
            apiClient.super(tag); // set request tag
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void onResponse(Response response) {
            try {

                // Set before the status check, so it is true even after an HTTP error or
                // unreadable JSON.
                MyApplication.getInstance().membersLoaded = true;

                if (response.isSuccessful()) {

                    String json = response.body().string();

                    JSONObject root = new JSONObject(json);
                    JSONArray items = root.getJSONArray("list"); // first set of members

                    ArrayList<UserProfile> pendingItems = new ArrayList<UserProfile>(items.length());
                    for (int ii = 0; ii < items.length(); ii++) {
                        JSONObject item = items.getJSONObject(ii);
                        UserProfile member = ApiJsonParser.parseMember(item);
                        // A missing "distance" key throws JSONException, which drops the whole
                        // batch, so no row of this page is shown.
                        String distFrom = item.getString("distance");
                        // Android's org.json getString returns the text "null" for a JSON null,
                        // which is shown as "?".
                        if ("null".equals(distFrom)) {
                            distFrom = "?";
                        }
                        // The distance text is carried in the profile's row text.
                        member.setRowText(distFrom);
                        pendingItems.add(member);
                    }



                    // Display new list items: they replace the previous ones on the first page
                    // (first page loading or refresh) and are added to them on later pages
                    ListViewHelper.refreshListView(fragment.listView, fragment.adapter, fragment.members, pendingItems, page == 0);

                    // Reached only on the success path; error codes and exceptions skip it.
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

            // Runs after success, HTTP error and exception alike.
            super.onResponse(response);
        }
    }
