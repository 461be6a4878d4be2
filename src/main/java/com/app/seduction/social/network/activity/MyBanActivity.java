/*
 * Shows a paged list of member profiles returned by the ban list request, with an icon-and-message
 * placeholder for when it is empty. onCreate binds the list, the adapter and the placeholder in
 * that order, then requests page 0. The scroll listener asks for later pages through loadPage.
 * Each response is parsed into UserProfile rows and handed, together with the shared items list
 * the adapter reads, to ListViewHelper.
 */
package com.app.seduction.social.network.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.adapter.MemberListAdapter;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.scroll.EndlessScrollListener;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.ListViewHelper;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBanActivity extends BaseActivity {
    ListView listView;
    /**
     * Backing list owned by this activity and given to the adapter; fetchBans only changes it
     * through refreshListView.
     */
    ArrayList<UserProfile> items = new ArrayList<>();
    MemberListAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, after the base class has resumed.
        MyApplication.getInstance().restartIfNeeded(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ban);

        // sliding horizontal transition
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        ActionBar actionBar = getSupportActionBar();
        // empty title
        if (actionBar != null) {
            actionBar.setTitle("");

            // make home button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must be found before showEmptyView, which calls setEmptyView on it.
        listView = (ListView) findViewById(R.id.list1);

        showEmptyView();

        // prepare list adapter
        adapter = new MemberListAdapter(this, items, 2);
        listView.setAdapter(adapter);

        // getEmptyView is non-null only because showEmptyView set it above. It is hidden so the
        // placeholder does not show while items is still empty and the first request is pending.
        listView.getEmptyView().setVisibility(View.GONE);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadPage(page);
            }

        };
        // Attach listener to AbsListView
        listView.setOnScrollListener(endlessScrollListener);

        // The first load goes through the same path as scroll-triggered loads.
        loadPage(0);
    }

    private void loadPage(final int pageIndex) {
        fetchBans(pageIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu item selected
        if (item.getItemId() == android.R.id.home) {
            // home button pressed
            onBackPressed();
        }

        // Returning true marks every item as handled, not only the home button.
        return true;
    }

    private void showEmptyView() {
        ViewStub emptyView = (ViewStub) findViewById(android.R.id.empty);
        // A ViewStub can be inflated only once, so this method is called a single time, from
        // onCreate.
        View view = emptyView.inflate();

        TextView textView = (TextView) view.findViewById(R.id.text_empty);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon_empty);

        imageView.setImageResource(R.drawable.icon_menu_block2);
        textView.setText(getResources().getString(R.string.message_empty_ban));

        listView.setEmptyView(emptyView);
    }

    private void fetchBans(final int pageIndex) {
        // ApiCallback is an inner class of the client, so it is created on a client instance with
        // the qualified new syntax.
        ApiClient.getInstance(this).listBans(this, pageIndex, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("getListBan") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        JSONArray array = new JSONObject(response.body().string()).getJSONArray("list");
                        // Rows are collected in a local list first, so a JSONException on any row
                        // leaves items untouched for the whole page.
                        List<UserProfile> list = new ArrayList<>(array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            UserProfile member = ApiJsonParser.parseMember(object);
                            // A JSON null comes back from getString as the text "null", so
                            // {"distance": null} becomes "?", while "3.5" is kept as is. A missing
                            // key throws a JSONException and drops the page.
                            String distance = object.getString("distance");
                            if ("null".equals(distance)) {
                                distance = "?";
                            }
                            // The distance text is stored through setRowText, so whatever the
                            // adapter shows from that field is this value.
                            member.setRowText(distance);

                            list.add(member);
                        }

                        // The last argument is true only for page 0.
                        ListViewHelper.refreshListView(listView, adapter, items, list, pageIndex == 0);
                    } else {
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the response is handled, whether it succeeded, returned an HTTP error
                // or failed to parse.
                super.onResponse(response);
            }
        });
    }
}
