/*
 * Shows a paged list of member profiles returned by the hub list request, with an icon-and-message
 * placeholder when nothing comes back. onCreate sets up the list view, the placeholder and the
 * adapter over the shared items list, then loads page 0. Further pages are requested by the scroll
 * listener through loadPage. Each successful response is turned into UserProfile rows carrying
 * their distance text and passed to ListViewHelper with the page-0 flag.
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

public class MyHubActivity extends BaseActivity {
    ListView listView;
    /**
     * The same list instance the adapter renders; refreshListView is the only place responses
     * reach it.
     */
    ArrayList<UserProfile> items = new ArrayList<>();
    MemberListAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume each time this screen comes back to the foreground.
        MyApplication.getInstance().restartIfNeeded(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hub);

        // sliding horizontal transition
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        ActionBar actionBar = getSupportActionBar();
        // empty title
        if (actionBar != null) {
            actionBar.setTitle("");

            // make home button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Needed before showEmptyView, which attaches the placeholder to this list.
        listView = (ListView) findViewById(R.id.list1);

        showEmptyView();

        // prepare list adapter
        adapter = new MemberListAdapter(this, items, 1);
        listView.setAdapter(adapter);

        // This works only because showEmptyView already set the empty view. Hiding it keeps the
        // placeholder off screen while the first page is loading over an empty items list.
        listView.getEmptyView().setVisibility(View.GONE);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadPage(page);
            }

        };
        // Attach listener to ListView
        listView.setOnScrollListener(endlessScrollListener);

        // Page 0 starts the list. Later pages come from the scroll listener through loadPage.
        loadPage(0);
    }

    private void loadPage(final int pageIndex) {
        fetchHubs(pageIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu item selected
        if (item.getItemId() == android.R.id.home) {
            // home button pressed
            onBackPressed();
        }

        // Every menu item is reported as consumed, whether or not it is home.
        return true;
    }

    private void showEmptyView() {
        ViewStub emptyView = (ViewStub) findViewById(android.R.id.empty);
        // inflate may run only once per stub, which holds here because onCreate is the only
        // caller.
        View view = emptyView.inflate();

        TextView textView = (TextView) view.findViewById(R.id.text_empty);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon_empty);

        imageView.setImageResource(R.drawable.icon_menu_hub2);
        textView.setText(getResources().getString(R.string.message_empty_hub));

        listView.setEmptyView(emptyView);
    }

    private void fetchHubs(final int pageIndex) {
        // The callback is an inner class of ApiClient, so it needs a client instance as its
        // enclosing object.
        ApiClient.getInstance(this).listHub(this, pageIndex, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("getListHub") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        JSONArray array = new JSONObject(response.body().string()).getJSONArray("list");
                        // The rows are built apart from items, so a parse failure partway through
                        // discards the whole page instead of adding part of it.
                        List<UserProfile> list = new ArrayList<>(array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            UserProfile member = ApiJsonParser.parseMember(object);
                            // getString returns "null" for a JSON null, which is shown as "?". A
                            // missing "distance" key throws and skips the page.
                            String distance = object.getString("distance");
                            if ("null".equals(distance)) {
                                distance = "?";
                            }
                            // The distance is kept in the row text of the profile.
                            member.setRowText(distance);

                            list.add(member);
                        }

                        // True for page 0 and false for every page the scroll listener loads after
                        // it.
                        ListViewHelper.refreshListView(listView, adapter, items, list, pageIndex == 0);
                    } else {
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on success, on an HTTP error code and after a caught exception alike.
                super.onResponse(response);
            }
        });
    }
}
