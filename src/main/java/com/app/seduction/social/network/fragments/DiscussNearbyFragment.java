/*
 * Shows a paged list of nearby discussion messages, a text box for posting a new one and a
 * floating button menu. onCreateView finds the views and registers the listeners. onViewCreated
 * builds the adapter over the shared messages list and loads page 0. Pages are fetched through
 * ApiClient.listDiscussNearby, and DiscussResponseCallback writes the results back through the
 * package-visible messages, adapter, listView and refreshLayout fields. Sending disables the send
 * button until onSendFinished runs, which PostMessageCallback calls or sendMessage calls directly
 * when no current member is set.
 */
package com.app.seduction.social.network.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.ShareActivity;
import com.app.seduction.social.network.adapter.MessageListAdapter;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.config.ListType;
import com.app.seduction.social.network.scroll.SwipeEndlessScrollListener;
import com.app.seduction.social.network.util.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

public class DiscussNearbyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Backing list for the adapter built in onViewCreated; DiscussResponseCallback passes this
     * same instance to ListViewHelper to replace or extend rows.
     */
    public ArrayList<UserProfile> messages = new ArrayList<UserProfile>();
    /**
     * Created in onViewCreated only when arguments exist, so it stays null for a fragment built
     * without newInstance.
     */
    MessageListAdapter adapter;
    private EditText messageInput;
    private ImageView sendButton;

    /**
     * Package-visible so the response callback can stop the refresh indicator; it is also handed
     * to ApiClient and the scroll listener.
     */
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    private View rootView;
    private SwipeEndlessScrollListener scrollListener;

    private FloatingActionButton menuFab, coachFab, smsFab, shareFab;
    private Animation fabOpen, fabClose, rotateForward, rotateBackward;
    /**
     * True while the three secondary buttons are shown; it starts false, so the first tap on the
     * main button opens the menu.
     */
    private Boolean menuExpanded = false;

    /**
     * Of the stored arguments, this class reads only "list_type", which selects the adapter's row
     * mode in onViewCreated.
     */
    public static DiscussNearbyFragment newInstance(ListType listType, CharSequence title, int indicatorColor, int dividerColor) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putInt("indicator_color", indicatorColor);
        bundle.putInt("divider_color", dividerColor);
        bundle.putInt("list_type", listType.getCode());

        DiscussNearbyFragment fragment = new DiscussNearbyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; its state comes from
     * the arguments set by newInstance.
     */
    public DiscussNearbyFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.list_discuss_nearby, container, false);

        messageInput = (EditText) rootView.findViewById(R.id.editTextMsg);
        sendButton = (ImageView) rootView.findViewById(R.id.chatSendButton);
        sendButton.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.list1);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.myAppColor3,
                R.color.myAppColor2,
                R.color.myAppColor1);
        // When the user scrolls to the end of the list, the listener reports the next page number,
        // which goes through loadPage to a request whose callback appends that page.
        scrollListener = new SwipeEndlessScrollListener(refreshLayout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                DiscussNearbyFragment.this.loadPage(page);
            }
        };
        listView.setOnScrollListener(scrollListener);

        // setup fab
        menuFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        coachFab = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        smsFab = (FloatingActionButton) rootView.findViewById(R.id.fab2);
        shareFab = (FloatingActionButton) rootView.findViewById(R.id.fab3);
        // The animations are loaded once here and reused by every toggleMenu call.
        fabOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        fabClose = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
        rotateForward = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forward);
        rotateBackward = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_backward);
        // All four buttons share onClick, which dispatches on view id.
        menuFab.setOnClickListener(this);
        coachFab.setOnClickListener(this);
        smsFab.setOnClickListener(this);
        shareFab.setOnClickListener(this);

        return rootView;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading is gated on arguments: without them neither the adapter nor the first page is
        // created.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when "list_type" is absent.
            adapter = new MessageListAdapter(getActivity(), messages, bundle.getInt("list_type"));
            listView.setAdapter(adapter);
            // Page 0 makes the callback replace the list contents and scroll back to the top.
            loadPage(0);
        }

    }

    // And occurs when user do refresh on device
    @Override
    public void onRefresh() {
        try {
            scrollListener.reset();
            loadPage(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // Occurs on endless scroll, and manual refresh (swipe)
    public void loadPage(int page) {
        fetchMessages(page);
    }


    // This method hits the api and returns the nearby discussion messages (first or next page -> see 'page' parameter)
    private void fetchMessages(int page) {
        // The callback gets the page so it knows whether to replace or append, and the tag string
        // is what it reports with HTTP errors.
        ApiClient.getInstance(getActivity()).listDiscussNearby(getActivity(),
                refreshLayout,
                page,
                true,
                new DiscussResponseCallback(this,
                        Objects.requireNonNull(ApiClient.getInstance(getActivity())),
                        "getListDiscussNearby" // query type
                        ,
                        page // page
                ));
    }


    @Override
    public void onClick(View v) {
        // fab toggles the menu, fab1 and fab2 open other apps by package name through AppUtils,
        // fab3 starts ShareActivity and the send icon posts the message; any other id is ignored.
        switch (v.getId()) {
            case R.id.fab:
                toggleMenu();
                break;
            case R.id.fab1:
                AppUtils.openApp(getActivity(), "com.app.coachseduction",0);
                break;
            case R.id.fab2:
                AppUtils.openApp(getActivity(), "com.app.smsseduction",0);
                break;
            case R.id.fab3:
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.chatSendButton:
                sendMessage();
                break;
        }
    }

    /**
     * The main button rotates and the three children animate together; clickability follows
     * visibility, so hidden buttons can't be tapped while the menu is closed.
     */
    public void toggleMenu() {
        if (menuExpanded) {
            menuFab.startAnimation(rotateBackward);
            coachFab.startAnimation(fabClose);
            smsFab.startAnimation(fabClose);
            shareFab.startAnimation(fabClose);
            coachFab.setClickable(false);
            smsFab.setClickable(false);
            shareFab.setClickable(false);
            menuExpanded = false;
        } else {
            menuFab.startAnimation(rotateForward);
            coachFab.startAnimation(fabOpen);
            smsFab.startAnimation(fabOpen);
            shareFab.startAnimation(fabOpen);
            coachFab.setClickable(true);
            smsFab.setClickable(true);
            shareFab.setClickable(true);
            menuExpanded = true;
        }
    }


    /**
     * May be called from a network callback thread, so the UI work is posted to the main looper.
     * clearInput is true only after the server confirms the post, so text that failed to send
     * stays in the box for another try.
     */
    public void onSendFinished(final boolean clearInput) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (clearInput) {
                    messageInput.setText("");
                }
                sendButton.setEnabled(true); // allow button to be pressed again now, since previous request is done

                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        messageInput.getWindowToken(),
                        0);
            }
        });
    }

    /**
     * Only an exactly empty text is rejected, with a toast, and the button is then left enabled.
     */
    public void sendMessage() {

        final String message = messageInput.getText().toString();

        // Validation step
        if (message.length() == 0) {
            Toast.makeText(getActivity(), R.string.empty_message_error, Toast.LENGTH_LONG).show();
            return;
        }

        // Every path below ends in onSendFinished: PostMessageCallback calls it on any response or
        // failure, and the else branch calls it directly.
        sendButton.setEnabled(false); // disable button to prevent double-messages


            // The request goes out only when a current member is set; else send is enabled again.
            if (MyApplication.getInstance().getCurrentMember() != null) {
                ApiClient.getInstance(getActivity()).sendNearbyMessage(getActivity(),
                        message,
                        new PostMessageCallback(this, Objects.requireNonNull(ApiClient.getInstance(getActivity())),
                                "PostNewMessageNearby()" // query type
                        ));
            } else {
                // false keeps the typed text, since nothing was sent.
                onSendFinished(false);
            }


    }



}
