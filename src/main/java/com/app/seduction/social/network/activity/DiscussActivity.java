/*
 * Shows a chat thread with the selected member, lets the user send messages, and shows
 * interstitial ads to some users. Messages are fetched page by page through ApiClient into the
 * shared messages list that backs MessageAdapter. Scrolling asks for later offsets, while offset 0
 * clears the list and restarts paging. A successful send reloads from offset 0 and clears the
 * input, and a "refresh_discuss" broadcast, registered between onResume and onPause, also reloads.
 * Ads need a current member of level 0 and the application's firstLaunch flag: consent is
 * requested, Presage is started and then loaded on resume, and showAd prefers Presage over the
 * AdMob fallback.
 */
package com.app.seduction.social.network.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.adapter.MessageAdapter;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.SortableItem;
import com.app.seduction.social.network.scroll.ScrollLoadListener;
import com.app.seduction.social.network.util.AnimationHelper;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.Constants;
import com.app.seduction.social.network.util.ListViewHelper;
import com.app.seduction.social.network.util.MessageHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;
import com.squareup.picasso.Picasso;
import com.squareup.okhttp.Response;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussActivity extends BaseActivity {
    private EditText messageInput;
    /**
     * Backing list shared with messageAdapter. In this class it is changed only inside the
     * Runnable passed to ListViewHelper.refreshListAndSelectNew, and each new page is prepended.
     */
    ArrayList<SortableItem> messages = new ArrayList<SortableItem>();
    ListView listView;
    MessageAdapter messageAdapter;
    /**
     * Kept so refreshMessages can reset paging. It stays null when onCreate returns early, so
     * refreshMessages checks it for null.
     */
    private ScrollLoadListener scrollListener;

    private PresageInterstitial presageAd;
    private InterstitialAd adMobAd;

    /**
     * Set true by delayRunnable adDelayMillis ms (5000 ms, 5 s) after Presage starts or after a
     * Presage ad closes. The no-ad and error callbacks call showAd only while it is true.
     */
    private boolean delayElapsed = false;
    /**
     * Tracks registration because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, and onResume registers only when restartIfNeeded returns
     * true.
     */
    private boolean receiverRegistered;
    private final int adDelayMillis = 5000;
    /**
     * Created when the activity object is constructed on the main thread, so delayRunnable runs on
     * the main looper.
     */
    private Handler handler = new Handler();

    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayElapsed = true;
        }
    };

    /**
     * Reloads the thread from offset 0 whenever a "refresh_discuss" broadcast arrives while the
     * activity is resumed.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages(0);
        }

    };

    @Override
    public void onBackPressed() {
        // Shows a ready interstitial, if the user qualifies, before the default back handling
        // finishes the activity.
        showAd();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it shows the same ad and closes the
                // screen the same way.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
    }

    protected void onResume() {
        super.onResume();

        // When restartIfNeeded returns false, resume skips both registration and ad loading.
        // onCreate applies the same test and stops before building any views.
        if (MyApplication.getInstance().restartIfNeeded(this, true)) {
            // register receiver that refreshes the discussion
            IntentFilter intentFilter = new IntentFilter("refresh_discuss");
            registerReceiver(messageReceiver, intentFilter);
            receiverRegistered = true;

            // Does nothing until initPresage has created presageAd, which happens only after the
            // asynchronous consent answer.
            loadPresageAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On false, it returns before setContentView, so the views, adapter and scroll listener
        // are never set up.
        if (!MyApplication.getInstance().restartIfNeeded(this, true)) {
            return;
        }
        setContentView(R.layout.activity_discuss);
        // animate
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // show the selected member's name in the action bar
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(MyApplication.getInstance().getSelectedMember().getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.list1);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        messageInput = (EditText) findViewById(R.id.editTextMsg);

        // Must run after listView is found, because it ends by calling listView.setEmptyView.
        setupEmptyView();

        messageAdapter = new MessageAdapter(this, messages);

        listView.setAdapter(messageAdapter);
        // Hidden at start so the placeholder does not show before the first fetch returns.
        // AdapterView updates the empty view's visibility when the adapter's data changes.
        listView.getEmptyView().setVisibility(View.GONE);

        // Build a ScrollLoadListener to fetch more messages when the list is scrolled.
        scrollListener = new ScrollLoadListener() {
            @Override
            public void onLoadMore(int skip, int limit) {
                // The listener's skip becomes the page offset, and limit is ignored here.
                refreshMessages(skip);
            }
        };
        listView.setOnScrollListener(scrollListener);

        // Initial load. Offset 0 also resets the scroll listener.
        refreshMessages(0);

        setupAds();
    }

    /**
     * Opens the profile screen and finishes this activity, so backing out of the profile does not
     * return here. The empty-view photo click does the same.
     */
    public void goToProfile(View view) {
        // create intent to see profil page
        Intent intent = new Intent(this,
                SeeProfilActivity.class);
        startActivity(intent);
        finish();
    }

    private void setupEmptyView() {
        // Called once from onCreate, since a ViewStub can be inflated only once.
        ViewStub stub = (ViewStub) findViewById(android.R.id.empty);
        View inflated = stub.inflate();

        TextView textEmpty = (TextView) inflated.findViewById(R.id.text_empty);
        ImageView iconEmpty = (ImageView) inflated.findViewById(R.id.icon_empty);

        iconEmpty.setImageResource(R.drawable.mask_holder);

        // The photo and its click-through to the profile are set only when a member is selected.
        // The empty text below is set either way.
        if (MyApplication.getInstance().getSelectedMember() != null) {
            AnimationHelper.setSquareSize(iconEmpty, Constants.EMPTY_CHAT_PHOTO_SIZE_DP, false);
            // An empty URL skips Picasso and uses the placeholder as background. A failed load
            // falls back to the same drawable through error().
            if (!MyApplication.getInstance().getSelectedMember().getOriginalImageUrl().isEmpty()) {
                Picasso.with(this)
                        .load(MyApplication.getInstance().getSelectedMember().getOriginalImageUrl())
                        .placeholder(R.drawable.profile_holder)
                        .error(R.drawable.profile_holder)
                        .into(iconEmpty);
            } else
                iconEmpty.setBackgroundResource(R.drawable.profile_holder);
            iconEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DiscussActivity.this, SeeProfilActivity.class);
                    startActivity(intent);
                    DiscussActivity.this.finish();
                }
            });
        }
        textEmpty.setText(getResources().getString(R.string.message_empty_message));

        listView.setEmptyView(stub);
    }

    public void scrollToBottom() {
        // Posted so it runs after the pending list refresh has been applied. getCount() - 1
        // selects the last row.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    public void refreshMessages(int offset) {
        // Offset 0 means a full reload, so the scroll listener's paging state is reset before
        // fetching.
        if (offset == 0 && scrollListener != null) {
            scrollListener.reset();
        }

        fetchMessages(true, offset);
    }

    public void clearInput() {
        // Posted to the main looper because postMessage calls this straight from its response
        // callback, where UI work in the same callback already goes through runOnUiThread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    messageInput.setText("");

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * Only a zero-length text is rejected, so whitespace-only text is still sent. A selected
     * member with status 0 (deactivated) blocks sending.
     */
    public void sendMessage(View view) {
        String msg = messageInput.getText().toString();
        if (msg.length() == 0) {
            Toast.makeText(MyApplication.getInstance(), R.string.empty_message_error, Toast.LENGTH_LONG).show();
            return;
        }

        if (MyApplication.getInstance().getSelectedMember() != null && MyApplication.getInstance().getSelectedMember().getStatus() == 0) {
            Toast.makeText(MyApplication.getInstance(), R.string.account_disabled_error, Toast.LENGTH_LONG).show();
            return;
        }

        postMessage(msg);
    }

    private void setupAds() {
        // Ads are set up only for a current member with level 0 on the application's first launch.
        // showAd and loadPresageAd repeat the same two checks.
        if (!(MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0)) {
            return;
        }

        if (!MyApplication.getInstance().firstLaunch) {
            return;
        }

        // Consent is asked first and Presage starts from its callback. The AdMob loading below
        // starts at once.
        requestConsent();

        adMobAd = new InterstitialAd(this);
        adMobAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next AdMob interstitial as soon as one closes, so a later showAd can
                // find one ready.
                loadAdMobAd();
            }
        });

        loadAdMobAd();
    }

    private void requestConsent() {
        ConsentManager.ask(this, "OGURY_ASSET_KEY", new ConsentListener() {
            @Override
            public void onComplete(final ConsentManager.Answer answer) {
                // Both callbacks switch to the UI thread, and both start Presage, so a consent
                // error does not stop ads.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Ogury", "ConsentManager onComplete");
                        initPresage();
                    }
                });
            }

            @Override
            public void onError(final ConsentException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Ogury", "ConsentManager onError", e);
                        // handle the error, continue with creation
                        initPresage();
                    }
                });
            }
        });
    }

    /**
     * Arms delayRunnable so delayElapsed becomes true 5000 ms after Presage starts.
     */
    private void initPresage() {
        handler.postDelayed(delayRunnable, adDelayMillis);
        Presage.getInstance().start("OGURY_ASSET_KEY", this);

        // Assigned here, after the consent answer. Until then, showAd and loadPresageAd see null
        // and skip Presage.
        presageAd = new PresageInterstitial(this);
        presageAd.setInterstitialCallback(new PresageInterstitialCallback() {
            @Override
            public void onAdAvailable() {
                Log.i("PRESAGE", "ad available");
            }

            @Override
            public void onAdNotAvailable() {
                Log.i("PRESAGE", "no ad available");
                // With delayElapsed true, showAd falls back to the AdMob ad if one is loaded.
                if (delayElapsed) {
                    showAd();
                }
            }

            @Override
            public void onAdLoaded() {
                Log.i("PRESAGE", "an ad in loaded, ready to be shown");
            }

            @Override
            public void onAdNotLoaded() {
                Log.i("PRESAGE", "no ad not loaded");
            }

            @Override
            public void onAdDisplayed() {
                Log.i("PRESAGE", "ad displayed");
            }

            @Override
            public void onAdClosed() {
                Log.i("PRESAGE", "ad closed");
                // The pending timer is removed before reposting so only one is queued. Setting
                // delayElapsed false blocks automatic showing for the next 5000 ms.
                handler.removeCallbacks(delayRunnable);
                handler.postDelayed(delayRunnable, adDelayMillis);
                delayElapsed = false;
            }

            @Override
            public void onAdError(int errorCode) {
                Log.i("PRESAGE", String.format("error with code %d", errorCode));
                // Same rule as onAdNotAvailable: an error inside the delay window shows nothing.
                if (delayElapsed) {
                    showAd();
                }
            }
        });
    }

    private void loadAdMobAd() {
        // Each load builds a fresh default request.
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobAd.loadAd(adRequest);
    }

    private void showAd() {
        if (!(MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0)) {
            return;
        }

        if (!MyApplication.getInstance().firstLaunch) {
            return;
        }

        // Presage wins when both ads are loaded. With neither loaded nothing is shown, and back
        // then proceeds as usual.
        if (presageAd != null && presageAd.isLoaded()) {
            presageAd.show();
        } else if (adMobAd != null && adMobAd.isLoaded()) {
            adMobAd.show();
        }
    }

    private void loadPresageAd() {
        if (!(MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0)) {
            return;
        }

        if (!MyApplication.getInstance().firstLaunch) {
            return;
        }

        // Skips the request when an ad is already loaded, so a ready ad is not replaced on every
        // resume.
        if (presageAd != null && !presageAd.isLoaded())
            presageAd.load();
    }

    private void fetchMessages(boolean show, final int offset) {
        // show is passed straight to listDiscussions. The final offset is captured so the callback
        // can decide whether to clear the list.
        ApiClient
                .getInstance(this)
                .listDiscussions(this, show, offset,
                        ApiClient.getInstance(DiscussActivity.this).new ApiCallback(
                                "getListDiscussions") {

                            @Override
                            public void onResponse(Response response) {
                                try {
                                    // Expects a JSON object whose "list" array holds one message
                                    // object per entry. A missing key throws JSONException, which
                                    // is logged and leaves the list unchanged.
                                    if (response.isSuccessful()) {
                                        String body = response.body().string();
                                        JSONObject jsonMainNode = new JSONObject(body);
                                        JSONArray messageArray = jsonMainNode.getJSONArray("list");

                                        // The whole page is parsed before the list is touched, so
                                        // a failure on any entry leaves the displayed messages as
                                        // they were.
                                        ArrayList<SortableItem> newMessages = new ArrayList<SortableItem>(messageArray.length());
                                        for (int i = 0; i < messageArray.length(); i++) {
                                            newMessages.add(ApiJsonParser.parseMessage(
                                                    messageArray.getJSONObject(i)
                                            ));
                                        }

                                        // Refresh list, changing it on the main thread
                                        ListViewHelper.refreshListAndSelectNew(listView, messageAdapter, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clear old discussions if this was an initial load
                                                if (offset == 0) {
                                                    messages.clear();
                                                }
                                                // Read after the clear, so it is always true for
                                                // offset 0 and a full reload ends scrolled to the
                                                // bottom. A later page scrolls only if nothing was
                                                // shown before.
                                                boolean wasEmpty = messages.size() == 0;

                                                // Reverse the new messages, and add them to current list
                                                Collections.reverse(newMessages);
                                                // Example: a page [a, b, c] with the list holding
                                                // [x, y] becomes [c, b, a, x, y], placing the page
                                                // above what is already shown.
                                                messages.addAll(0, newMessages);

                                                // Scroll to bottom of the list if it was previously
                                                // empty; posted, so it runs after the refresh
                                                if (wasEmpty)
                                                    scrollToBottom();
                                            }
                                        });

                                    } else {
                                        // For a non-2xx status, the HTTP code is reported through
                                        // MessageHelper with this callback's tag.
                                        MessageHelper.showHttpError(tag, response.code());
                                    }
                                } catch (JSONException e) {
                                    Log.e("RestApi", "Cannot process JSON results", e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Reached after success, an HTTP error or a caught exception, so
                                // the base callback's handling runs in each of these cases.
                                super.onResponse(response);
                            }
                        });
    }

    private void postMessage(final String msg) {
        ApiClient
                .getInstance(this)
                .sendMessage(this, msg,
                        ApiClient.getInstance(DiscussActivity.this).new ApiCallback(
                                "postNewMessage") {
                            @Override
                            public void onResponse(Response response) {
                                try {
                                    if (response.isSuccessful()) {
                                        String body = response.body().string();
                                        JSONObject jsonMainNode = new JSONObject(body);
                                        // Both keys must be present or JSONException is thrown.
                                        // "error" is read as a string, so only the exact value
                                        // "false" counts as success.
                                        String errorValue = jsonMainNode.getString("error");
                                        String message = jsonMainNode.getString("message");

                                        if ("false".equals(errorValue)) {
                                            // Reload messages and clear the TextView, both on the
                                            // main thread, where the reload's progress dialog can
                                            // be built
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshMessages(0);
                                                }
                                            });
                                            // Called directly from the callback; clearInput posts
                                            // its own work to the main thread.
                                            DiscussActivity.this.clearInput();
                                        } else {
                                            // open premium page if limit is reached
                                            if ("NEW_MSG_LIMIT_DAY".equals(message)) {
                                                Intent intent = new Intent(DiscussActivity.this, PremiumActivity.class);
                                                startActivity(intent);
                                            }
                                            MessageHelper.showNewMessageStatus(message);
                                        }
                                    } else {
                                        MessageHelper.showHttpError(tag, response.code());
                                    }
                                } catch (JSONException e) {
                                    Log.e("RestApi", "Cannot process JSON results", e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.onResponse(response);
                            }
                        });
    }
}
