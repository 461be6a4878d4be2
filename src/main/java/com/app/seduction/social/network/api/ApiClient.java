/*
 * A single shared client sends the app's calls to the web service over one OkHttpClient. Each
 * public method builds the path, query string or form body and the headers, enqueues the call
 * asynchronously, and in most cases swaps in a fresh loading dialog. ApiCallback is an inner
 * class, so it must be made from an ApiClient instance, and it dismisses that shared dialog when a
 * reply or a failure arrives. Authenticated calls send the current member's API key in a key
 * header, and per-member calls take the target id from the application's selected member.
 */
package com.app.seduction.social.network.api;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.UploadPictureActivity;
import com.app.seduction.social.network.config.ServerEndpoint;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.DialogUtils;
import com.app.seduction.social.network.util.MessageHelper;
import com.app.seduction.social.network.view.AnimatedProgressDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ApiClient {

    /**
     * The application context is kept, so the singleton does not hold the activity passed to
     * getInstance.
     */
    private final Context appContext;
    /**
     * One dialog is shared by all requests: each new request dismisses it and may replace it, and
     * ApiCallback dismisses it when the call completes.
     */
    public AnimatedProgressDialog progressDialog;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ApiClient instance = null;
    /**
     * Static, but it is assigned in the constructor, which getInstance runs once.
     */
    private static OkHttpClient httpClient;

    private ApiClient(Context context) {
        this.appContext = context.getApplicationContext();

        httpClient = new OkHttpClient();

        init();
    }

    /**
     * The unlocked check skips the lock once the instance exists, and the second check inside the
     * lock stops two threads that both saw null from each building a client. Only the first
     * caller's context is ever used.
     */
    public static ApiClient getInstance(Context context) {

        if (instance == null) {
            synchronized (ApiClient.class) {

                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    public class ApiCallback implements Callback {
        /**
         * Passed to the progress dialog and to showHttpError.
         */
        protected String tag;

        public ApiCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            DialogUtils.dismiss(progressDialog);
            // Code 0 is passed because there is no HTTP status, and any exception thrown while
            // showing the error is swallowed.
            try {
                // HTTP error happened, do something to handle it.
                MessageHelper.showHttpError(tag, 0);
            } catch (Exception exc) {
            }
        }

        @Override
        public void onResponse(Response response) {
            // Subclasses that override this must call super for the dialog to close.
            DialogUtils.dismiss(progressDialog);
        }
    }

    /**
     * urlParameters is appended as it is, so it starts with ? and its values are not URL-encoded
     * here.
     */
    private static void enqueueGet(ServerEndpoint server, String service, Headers headerList, String urlParameters,
                                   ApiCallback callback) {
        Request request = new Request.Builder()
                .url(buildUrl(server, service) + urlParameters)
                .headers(headerList)
                .build();
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        httpClient
                .newCall(request)
                .enqueue(callback);
    }

    private static void enqueuePost(ServerEndpoint server, String service, Headers headerList, RequestBody body,
                                    ApiCallback callback) {
        Request request = new Request.Builder()
                .url(buildUrl(server, service))
                .headers(headerList)
                .post(body)
                .build();
        httpClient
                .newCall(request)
                .enqueue(callback);
    }

    private static String buildUrl(ServerEndpoint server, String service) {
        // Plain concatenation, with no separator added between the endpoint URL and the service
        // name.
        String url = server.getUrl() + service;
        return url;
    }

    private void showProgress(Context context, String tag, int message) {
        // front
        if (progressDialog == null || (!progressDialog.isShowing() && context != null)) {
            progressDialog = new AnimatedProgressDialog(
                    context, tag, R.drawable.icon_loading, R.drawable.icon_gen_back, message, 3000
            );
            progressDialog.show();
        }
    }

    /**
     * With auth, the key header holds the current member's API key, or an empty string when no
     * member is set.
     */
    private Headers buildHeaders(boolean auth) {
        if (auth) {
            return Headers.of("key", MyApplication.getInstance().getCurrentMember() == null ?
                    "" : MyApplication.getInstance().getCurrentMember().getApiKey());
        } else {
            return Headers.of();
        }
    }

    /**
     * An empty form body for POST calls that send no fields.
     */
    private RequestBody emptyBody() {
        return new FormEncodingBuilder()
                .build();
    }

    public void init() {

        appContext.getPackageName();

    }

    public void resendPassword(Context context, RequestBody body, ApiCallback callback) {
        // Each call enqueues first, then dismisses the old dialog and shows a new one.
        // sendNearbyMessage is the only method that shows the dialog before it enqueues.
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "resend_password", buildHeaders(false), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void resendValidationEmail(Context context, ApiCallback callback) {
        // Email and user id come from the current member, which must be set, and getUserId() is
        // turned into text with toString.
        RequestBody body = new FormEncodingBuilder()
                .add("email", MyApplication.getInstance().getCurrentMember().getEmail())
                .add("user_id", MyApplication.getInstance().getCurrentMember().getUserId().toString())
                .add("lang", AppUtils.getLanguage())
                .build();
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "resend_validation_email", buildHeaders(false), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void register(Context context, RequestBody body, String email, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "register", buildHeaders(false), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_ws_registration);
    }

    public void loginWithFacebook(Context context, RequestBody body, boolean authFb, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "loginFb", buildHeaders(false), body, callback);
        // The dialog is shown only when authFb is true, and otherwise the call runs without one.
        if (authFb) {
            // front
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_ws_fb_auth);
        }
    }

    public void login(Context context, RequestBody body, boolean connectWs, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "login", buildHeaders(false), body, callback);
        if (connectWs) {
            // front
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_ws_ws_auth);
        }
    }

    public void checkVersion(Context context, String android, String version, String oldVersion, ApiCallback callback) {
        // Uses the coordinates stored in the application object, such as the ones
        // LocationActivity.handleLocation saves.
        String lat = Double.toString(MyApplication.getInstance().getLatitude());
        String lng = Double.toString(MyApplication.getInstance().getLongitude());
        // Values are joined unescaped in the order os, version, timezone, lat and lng.
        String urlParameters = "?os=" + android + "&version=" + version + "&timezone="
                + AppUtils.getTimezone() + "&lat=" + lat + "&lng=" + lng;
        // Unlike buildHeaders, this key header carries oldVersion rather than the member's API
        // key.
        Headers headers = Headers.of("key", oldVersion);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "check_version", headers, urlParameters, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void uploadImage(UploadPictureActivity activity, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "upload_image", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        // The upload activity is the dialog's context.
        showProgress(activity, callback.tag, R.string.message_loading);
    }

    public void updateCgu(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "update_cgu", buildHeaders(true), emptyBody(), callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void modifyPassword(Context context, RequestBody body, String password, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "modify_password", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void deactivateMember(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "desactivate_member", buildHeaders(true), emptyBody(),
                callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void deleteMember(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "delete_member", buildHeaders(true), emptyBody(),
                callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void contactUs(Context context, String message, ApiCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("content", message + " Android | " + AppUtils.getDeviceInfo(context) + " | ")
                .add("email", MyApplication.getInstance().getCurrentMember().getEmail())
                .add("pseudo", MyApplication.getInstance().getCurrentMember().getName())
                .build();
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "contact_us", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void sendMessage(Context context, String content, ApiCallback callback) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("content", content)
                .build();
        // The selected member's user id goes into the path, so id 42 gives new_message/42.
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "new_message/" + MyApplication.getInstance().getSelectedMember().getUserId()
                , buildHeaders(true), requestBody, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void listMembersNearby(Context context, String rangeKm, String sexSearched, String minAge,
                                  String maxAge, SwipeRefreshLayout loader, int pageNumber, boolean hasSwipeRefreshed,
                                  ApiCallback callback) {
        String urlParameters = "?distance=" + rangeKm + "&gender=" + sexSearched + "&age_min=" + minAge + "&age_max=" + maxAge
                + "&page=" + Integer.toString(pageNumber);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_members_nearby", buildHeaders(true), urlParameters, callback);
        // front
        if (pageNumber > 0 || hasSwipeRefreshed) {
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_loading);
        }
    }

    public void listDiscussNearby(Context context, SwipeRefreshLayout loader, int pageNumber, boolean hasSwipeRefreshed, ApiCallback callback) {
        String urlParameters = "?page=" + Integer.toString(pageNumber) + "&type=0";
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_discuss_nearby", buildHeaders(true), urlParameters, callback);
        // front
        if (pageNumber > 0 || hasSwipeRefreshed) {
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_loading);
        }
    }

    public void listHub(Context context, int pageNumber, ApiCallback callback) {
        String urlParameters = "?page=" + Integer.toString(pageNumber);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_hub", buildHeaders(true), urlParameters, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void listBans(Context context, int pageNumber, ApiCallback callback) {
        String urlParameters = "?page=" + Integer.toString(pageNumber);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_ban", buildHeaders(true), urlParameters, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void listMessages(Context context, int pageNumber, ApiCallback callback) {
        String urlParameters = "?page=" + Integer.toString(pageNumber);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_messages", buildHeaders(true), urlParameters, callback);
        // front
        if (pageNumber > 0) {
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_loading);
        }
    }

    public void listNotifications(Context context, int pageNumber, ApiCallback callback) {
        String urlParameters = "?page=" + Integer.toString(pageNumber);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_notifications", buildHeaders(true), urlParameters, callback);
        // front
        if (pageNumber > 0) {
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_loading);
        }
    }

    public void listDiscussions(Context context, boolean hasSwipeRefreshed, int pageNumber, ApiCallback callback) {
        String urlParameters = "?page=" + Integer.toString(pageNumber);
        enqueueGet(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "list_discussions/" + MyApplication.getInstance().getSelectedMember().getUserId(),
                buildHeaders(true), urlParameters, callback);
        // front
        if (hasSwipeRefreshed) {
            DialogUtils.dismiss(progressDialog);
            showProgress(context, callback.tag, R.string.message_loading);
        }
    }

    public void sendNearbyMessage(Context context, String content, ApiCallback callback) {
        // The same type value, 0, is used as the type filter in listDiscussNearby.
        RequestBody body = new FormEncodingBuilder()
                .add("content", content)
                .add("type", "0")
                .build();
        // front
        DialogUtils.dismiss(progressDialog);
        // The dialog is shown before the request is enqueued, which is the reverse of the other
        // methods.
        showProgress(context, callback.tag, R.string.message_loading);
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "new_message_nearby", buildHeaders(true), body, callback);
    }

    public void addHub(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "add_hub/" + MyApplication.getInstance().getSelectedMember().getUserId(),
                buildHeaders(true), emptyBody(), callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void removeHub(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "remove_hub/" + MyApplication.getInstance().getSelectedMember().getUserId(),
                buildHeaders(true), emptyBody(), callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void addBan(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "add_ban/" + MyApplication.getInstance().getSelectedMember().getUserId(),
                buildHeaders(true), emptyBody(), callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void removeBan(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "remove_ban/" + MyApplication.getInstance().getSelectedMember().getUserId(),
                buildHeaders(true), emptyBody(), callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void signalFake(Context context, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "signal_fake/" + MyApplication.getInstance().getSelectedMember().getUserId(),
                buildHeaders(true), emptyBody(), callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void updateSettings(Context context, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "update_settings", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void updateProfile(Context context, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "update_profil", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void fillProfile(Context context, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "fill_profil", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void updatePremium(Context context, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "update_premium", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void checkPromoCode(Context context, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "promo_code_check", buildHeaders(true), body, callback);
        // front
        DialogUtils.dismiss(progressDialog);
        showProgress(context, callback.tag, R.string.message_loading);
    }

    public void visitProfile(Context context, Integer memberId, ApiCallback callback) {
        // visitProfile and registerCloud show no dialog and leave any current one as it is.
        RequestBody body = new FormEncodingBuilder().build();
        // The member id goes into the path, as in visit_profile/42, and Integer.toString unboxes
        // memberId, so a null id throws.
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "visit_profile" + "/" + Integer.toString(memberId),
                buildHeaders(true), body, callback);
    }

    public void registerCloud(Context context, RequestBody body, ApiCallback callback) {
        enqueuePost(ServerEndpoint.SOURCEWS_MY_SERVER_HTTPS, "register_cloud", buildHeaders(true), body, callback);
    }
}
