/*
 * Shows a swipe-to-refresh list of either messages or notifications, chosen by the ListType code
 * in its arguments. onCreateView wires the refresh gesture and an endless-scroll listener,
 * onViewCreated builds the adapter over the items list and requests page 0, and loadItems sends
 * each page request to the matching ApiClient call. The reply is handled by MessageCallback or
 * NotificationCallback, which reach back into this fragment's package-visible list, adapter and
 * refresh fields to show the rows.
 */
package com.app.seduction.social.network.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.adapter.MessageListAdapter;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.config.ListType;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.scroll.SwipeEndlessScrollListener;

import java.util.ArrayList;
import java.util.Objects;

public class ItemListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Shared with the adapter; the callbacks merge each loaded page into it through
     * ListViewHelper, passing whether the page is 0.
     */
    public ArrayList<UserProfile> items = new ArrayList<UserProfile>();
    ListView listView;
    MessageListAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * Stays 0 until onViewCreated reads the arguments, and 0 matches no branch in loadItems.
     */
    private int listType;

    private SwipeEndlessScrollListener scrollListener;

    private View rootView;

    /**
     * Stores the list kind as its integer code, with title and colors, in the argument bundle that
     * onViewCreated reads back.
     */
    public static ItemListFragment newInstance(ListType listType, CharSequence title,
                                               int indicatorColor,
                                               int dividerColor) {
        final Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putInt("indicator_color", indicatorColor);
        args.putInt("divider_color", dividerColor);
        args.putInt("list_type", listType.getCode());

        final ItemListFragment fragment = new ItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.list_swipe_item, container, false);

        // Get ListView object from xml
        listView = (ListView)rootView.findViewById(R.id.list1);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.myAppColor3, R.color.myAppColor2, R.color.myAppColor1);

        scrollListener = new SwipeEndlessScrollListener(refreshLayout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Each page the scroll listener asks for is fetched for the current list kind.
                loadItems(page);
            }
        };
        listView.setOnScrollListener(scrollListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments no adapter is set and nothing loads.
        if (args != null) {
            this.listType = args.getInt("list_type");
            adapter = new MessageListAdapter(getActivity(), items, this.listType);

            listView.setAdapter(adapter);
            loadItems(0);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the spinner at once and resets the scroll listener before page 0 is requested
        // again.
        refreshLayout.setRefreshing(false);
        scrollListener.reset();
        loadItems(0);
    }

    /**
     * Example: code 2 goes to loadMessages and code 3 to loadNotifications; codes 0, 1 or 99 load
     * nothing.
     */
    public void loadItems(final int page) {
        if (this.listType == ListType.PREF_TYPE_FR3_MESSAGE.getCode()) {
            loadMessages(page);
        } else if (this.listType == ListType.LIST_TYPE_FR4_NOTIF.getCode()) {
            loadNotifications(page);
        }
    }

    private void loadNotifications(final int page) {
        // A fresh callback per request carries this fragment and the page; requireNonNull throws
        // if getInstance returns null, and the tag string is what MessageHelper reports on an HTTP
        // error.
        ApiClient.getInstance(getActivity())
                .listNotifications(getActivity(), page, new NotificationCallback(this, Objects.requireNonNull(ApiClient.getInstance(getActivity())), "getListNotifications", page));

    }

    private void loadMessages(final int page) {
        ApiClient.getInstance(getActivity())
                .listMessages(getActivity(), page, new MessageCallback(this, Objects.requireNonNull(ApiClient.getInstance(getActivity())), "getListMessages", page));

    }
}
