/*
 * Startup screen that decides, from a server version check, whether the app goes to login, goes to
 * the main screen, or stays here with a message. onCreate reads the notification extra, loads the
 * background and reads the stored API key. The check starts when onLocationReady is called, and
 * onLocationUnavailable shows the retry state instead. A response that reports a logged-in member
 * of type 1 sets the current member, and the version message is then mapped to a view state.
 * showState records the state at once and applies it on the main thread, and the two buttons act
 * on whichever state was last recorded.
 */
package com.app.seduction.social.network.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.AnimationHelper;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.view.AnimatedProgressDialog;
import com.squareup.picasso.Picasso;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Objects;

public class SplashScreenActivity extends LocationActivity {


    /**
     * View states passed to showState; actionButton and actionButton2 branch on the same values.
     */
    private final int VIEW_STATE_MESSAGE = 1;
    private final int VIEW_STATE_EMPTY = 2;
    private final int VIEW_STATE_UPDATE = 3;
    private final int VIEW_STATE_EXPIRED = 4;
    private final int VIEW_STATE_RETRY = 5;
    private final int VIEW_STATE_LOGIN = 8;
    private final int VIEW_STATE_HOMEPAGE = 9;
    private final String pendingActionKey = "com.app.seduction.social.network:PendingAction";
    private final int requestCode = 123;
    private ImageView backgroundImage;
    private ImageView loadingImage;
    private TextView messageText;
    private Button primaryButton;
    private Button secondaryButton;
    private Typeface fontTypeface;
    private String versionCode;
    private Integer state;
    private String apiKey;
    /**
     * Forwarded as an extra to LoginActivity or MainActivity on every navigation from here. It is
     * 0 when the launching intent carries none.
     */
    private Integer notificationExtra = 0;
    /**
     * False until the first onResume, so the first display can be told apart from a later return.
     */
    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        readNotificationExtra();

        fontTypeface = Typeface.createFromAsset(getAssets(), "myriad-web-pro.ttf");

        backgroundImage = (ImageView) findViewById(R.id.imageBg);
        loadingImage = (ImageView) findViewById(R.id.imageLoading);
        messageText = (TextView) findViewById(R.id.textViewMessage);
        primaryButton = (Button) findViewById(R.id.buttonAction);
        secondaryButton = (Button) findViewById(R.id.buttonAction2);

        Picasso.with(this)
                .load(R.drawable.background_as2)
                .fit()
                .centerCrop()
                .into(backgroundImage);


        apiKey = AppPrefs.getString(this, "PREF_API_KEY", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate only sets the flag. Any later one, such as coming back
        // from the store, shows the retry state rather than running the check again.
        if (resumed) {
            showState(VIEW_STATE_RETRY);
        }
        resumed = true;
    }

    @Override
    void onLocationUnavailable() {
        showState(VIEW_STATE_RETRY);
    }

    @Override
    void onLocationReady() {
        startVersionCheck(apiKey);
    }

    private void readNotificationExtra() {
        // Getting the extra notification parameters from activity caller (if available):
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns the default 0 when the key is absent.
            notificationExtra = extras.getInt("notificationExtra", 0);
        } else {
            notificationExtra = 0;
        }
    }

    public void startVersionCheck(final String apiKey) {
        try {
            // Get the version code and set the state accordingly:
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The package's version code is sent to the server as a decimal string.
            versionCode = Integer.toString(pInfo.versionCode);
            // The message state shows the loading animation while the check runs. Without a
            // connection it is replaced at once by the retry state.
            showState(VIEW_STATE_MESSAGE);
            if (ConnectionChecker.isConnected()) {
                requestVersionCheck();
            } else {
                showState(VIEW_STATE_RETRY);
            }
        } catch (Exception e) {
        }
    }

    private void requestVersionCheck() {
        // Sends "1", the version code and the stored API key. "getCheckVersion" is the callback
        // tag, the same tag given to the slow-server dialog below.
        ApiClient.getInstance(this).checkVersion(this, "1", versionCode, apiKey, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("getCheckVersion") {

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {

                        // Reset on every successful HTTP response, so a previous check's login
                        // does not carry over; only the branch below sets it back to true.
                        MyApplication.getInstance().loggedWs = false;

                        String wsResponse = response.body().string();
                        JSONObject jObject = new JSONObject(wsResponse);


                        // All four fields are read before any check, so a missing one throws
                        // JSONException and leads to the retry state.
                        String error = jObject.getString("error");
                        String healthy = jObject.getString("healthy");
                        String logged = jObject.getString("logged");
                        String message = jObject.getString("message");

                        if ("false".equals(error)) {

                            if ("true".equals(healthy)) {

                                // A member is stored only when error is "false", healthy is
                                // "true", logged is "true" and typeMember is 1. Any other type
                                // leaves loggedWs false, which routes a VERSION_OK answer to
                                // login.
                                if ("true".equals(logged)) {
                                    if (Integer.valueOf(jObject.getInt("typeMember")) == 1) {

                                        UserProfile member = ApiJsonParser.parseFullMember(jObject);


                                        // The key returned by the server replaces the stored one
                                        // and is also kept on the member via setApiKey.
                                        String removeKey = jObject.getString("apiKey");
                                        member.setApiKey(removeKey);

                                        MyApplication.getInstance().setCurrentMember(member);
                                        MyApplication.getInstance().loggedWs = true;

                                        // Persisting the key and the logged flag lets a later
                                        // launch send this key in its own check.
                                        AppPrefs.saveString(SplashScreenActivity.this, "PREF_API_KEY", removeKey);
                                        AppPrefs.saveBoolean(SplashScreenActivity.this, "PREF_LOGGED_WS", true);

                                    }
                                }


                                // VERSION_OK goes to login or to the main screen depending on
                                // loggedWs. VERSION_UPDATED offers continue or update,
                                // VERSION_EXPIRED offers only update, and any other text shows the
                                // retry state.
                                if ("VERSION_OK".equals(message) && !MyApplication.getInstance().loggedWs) {
                                    showState(VIEW_STATE_LOGIN);
                                } else if ("VERSION_OK".equals(message) && MyApplication.getInstance().loggedWs) {
                                    showState(VIEW_STATE_HOMEPAGE);
                                } else if ("VERSION_UPDATED".equals(message)) {
                                    showState(VIEW_STATE_UPDATE);
                                } else if ("VERSION_EXPIRED".equals(message)) {
                                    showState(VIEW_STATE_EXPIRED);
                                } else {
                                    showState(VIEW_STATE_RETRY);
                                }
                            } else {
                                // When the server reports unhealthy, a progress dialog with the
                                // bdd_slow text is shown on the main thread, since dialogs must be
                                // created there. The screen also moves to the retry state.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog = new AnimatedProgressDialog(SplashScreenActivity.this, "getCheckVersion",
                                                R.drawable.icon_loading, R.drawable.icon_gen_back, R.string.bdd_slow, 15000);
                                        loadingDialog.show();
                                    }
                                });
                                showState(VIEW_STATE_RETRY);
                            }
                        } else {
                            showState(VIEW_STATE_RETRY);
                        }
                    } else {
                        showState(VIEW_STATE_RETRY);
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                    showState(VIEW_STATE_RETRY);
                } catch (Exception e) {
                    // Other exceptions, such as a body that cannot be read, lead to retry too.
                    e.printStackTrace();
                    showState(VIEW_STATE_RETRY);
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                showState(VIEW_STATE_RETRY);
            }
        });


    }

    public void showState(final Integer newState) {
        // Stored before posting, so actionButton sees the new state immediately even though the
        // views change only when the posted runnable runs.
        state = newState;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The loading image shows in the message state alone.
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.GONE);

                if (newState == VIEW_STATE_MESSAGE) {
                    String retryButton = getResources().getString(R.string.message_retry);
                    messageText.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.VISIBLE);
                    primaryButton.setVisibility(View.GONE);
                    secondaryButton.setVisibility(View.GONE);
                    messageText.setText("");
                    primaryButton.setText(retryButton);
                    AnimationHelper.startLoadingAnimation(loadingImage);
                } else if (newState == VIEW_STATE_EMPTY) {
                } else if (newState == VIEW_STATE_UPDATE) {
                    String haveUpdateMessage = getResources().getString(R.string.message_ws_VERSION_UPDATED);
                    String haveUpdateButtonUp = getResources().getString(R.string.message_continue);
                    String haveUpdateButtonDown = getResources().getString(R.string.message_update);
                    // In the update state the primary button continues and the secondary opens the
                    // store; actionButton and actionButton2 follow the same split.
                    secondaryButton.setText(haveUpdateButtonDown);
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.VISIBLE);
                    messageText.setText(haveUpdateMessage);
                    primaryButton.setText(haveUpdateButtonUp);
                } else if (newState == VIEW_STATE_EXPIRED) {
                    String expiredMessage = getResources().getString(R.string.message_ws_VERSION_EXPIRED);
                    String expiredButton = getResources().getString(R.string.message_update);
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    messageText.setText(expiredMessage);
                    primaryButton.setText(expiredButton);
                } else if (newState == VIEW_STATE_RETRY) {
                    String retryMessage = getResources().getString(R.string.message_failed);
                    String retryButton = getResources().getString(R.string.message_retry);
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    messageText.setText(retryMessage);
                    primaryButton.setText(retryButton);
                } else if (newState == VIEW_STATE_LOGIN) {
                    Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("notificationExtra", notificationExtra);
                    i.putExtras(b);
                    // NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task, so
                    // going back from it does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else if (newState == VIEW_STATE_HOMEPAGE) {
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("notificationExtra", notificationExtra);
                    i.putExtras(b);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    public void actionButton(View v) {
        // Continue from the update state always goes to LoginActivity, even when the check had
        // logged the member in.
        if (state == VIEW_STATE_UPDATE) {
            Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
            Bundle b = new Bundle();
            b.putInt("notificationExtra", notificationExtra);
            i.putExtras(b);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else if (state == VIEW_STATE_EXPIRED) {
            String packageName = MyApplication.getAppContext().getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } else if (state == VIEW_STATE_RETRY) {
            // Retry restarts location updates instead of calling startVersionCheck directly; in
            // this class the check runs again only through onLocationReady.
            stopLocationUpdates();
            startLocationUpdates();
        }
    }

    public void actionButton2(View v) {
        // The secondary button acts only in the update state; in every other state a tap does
        // nothing.
        if (state == VIEW_STATE_UPDATE) {
            String packageName = MyApplication.getAppContext().getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

}
