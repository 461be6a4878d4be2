/*
 * Runs the sign-in screen. It swaps between stacked layouts (first usage, connecting, email form,
 * email check and terms acceptance) and signs the user in with either an email and password or a
 * Facebook account. Each path builds a form body and posts it through ApiClient; a successful
 * response stores the returned profile in the MyApplication singleton and the api key and session
 * flag in AppPrefs. On create the saved session flags pick the first screen: with a saved session
 * the connecting layout stays up until the parent's onLocationReady replays the stored
 * credentials. After login, accepted terms open MainActivity; otherwise the terms layout is shown,
 * and an unvalidated email shows the email check layout.
 */
package com.app.seduction.social.network.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.fragments.ResultCallback;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppRatingHelper;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Encryptor;
import com.app.seduction.social.network.util.MessageHelper;
import com.app.seduction.social.network.util.Validator;
import com.app.seduction.social.network.view.AspectRatioImageView;
import com.app.seduction.social.network.view.PasswordLostDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.squareup.picasso.Picasso;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LocationActivity, whose onLocationReady hook starts the replay of a saved session.
 * Implements ResultCallback so PasswordLostDialog can hand back the email typed by the user.
 */
public class LoginActivity extends LocationActivity implements ResultCallback {

    /**
     * hideAllLayouts hides seven of these layouts: zero login, first usage, connecting, container,
     * linkedin, check email and terms. firstLayout and the two expendable contents are switched
     * separately.
     */
    private LinearLayout firstLayout, zeroLoginLayout, connectingLayout, firstUsageLayout, containerLayout, linkedinLayout, expendable1Content,
     expendable2Content, checkEmailLayout, cguLayout;
    private EditText emailField, passwordField;
    private TextView contentText, validEmailText;
    private ImageView backgroundImage;
    private LoginButton loginButton;
    private Button resendButton;
    private CheckBox checkBoxCgu;
    private ViewPager viewPager;
    private RelativeLayout loginButtonContainer, submitLoginButtonContainer, registerButtonContainer, facebookButtonContainer;
    private Typeface typeface;
    private CallbackManager callbackManager;
    /**
     * Bundle key under which onSaveInstanceState stores the name of the current pendingAction.
     */
    private final String pendingActionKey = "com.hotelub.social.network:PendingAction";
    private final int requestCode = 123;
    /**
     * Sent to MainActivity as the int extra "notificationExtra" by openMainActivity. It starts at
     * 0 and no shown code assigns it.
     */
    private Integer notificationExtra = 0;

   /**
    * A value other than NONE makes a Facebook cancel, or an authorization error, show the
    * permission dialog and reset the field to NONE.
    */
   private enum PendingAction {NONE, POST_PHOTO, POST_STATUS_UPDATE}

    private PendingAction pendingAction = PendingAction.NONE;

    // Exit confirmation: the positive button closes the activity.
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    LoginActivity.this.finish();
                    break;
                // Nothing is done here; AlertDialog dismisses itself after any button click, so
                // the user simply stays on the login screen.
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }
    /**
     * The order of steps matters. The Facebook SDK is initialised before setContentView because
     * the layout inflates a Facebook LoginButton. The typeface and the button containers must
     * exist before setupButtons runs. setupFacebookLogin must register its callback before any
     * performClick on the login button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Loaded before setupButtons so the four custom buttons get this font; moving it after
        // that call would pass null to setTypeface.
        typeface = Typeface.createFromAsset(getAssets(), "myriad-web-pro.ttf");

        // The two session flags are copied from preferences into the application singleton.
        // showInitialScreen reads them to choose the first layout, and restoreSavedLogin reads
        // them to choose which credentials to replay.
        MyApplication.getInstance().loggedWs = AppPrefs.getBoolean(getBaseContext(), "PREF_LOGGED_WS", false);
        MyApplication.getInstance().loggedFb = AppPrefs.getBoolean(getBaseContext(), "PREF_LOGGED_FB", false);

        backgroundImage = (ImageView) findViewById(R.id.imageBg);
        Picasso.with(this).load(R.drawable.background_as2).fit().centerCrop().into(backgroundImage);

        zeroLoginLayout = (LinearLayout) findViewById(R.id.main_ui_zero_login);
        checkEmailLayout = (LinearLayout) findViewById(R.id.main_check_email);
        cguLayout = (LinearLayout) findViewById(R.id.main_check_cgu);
        connectingLayout = (LinearLayout) findViewById(R.id.main_ui_connecting);
        firstUsageLayout = (LinearLayout) findViewById(R.id.main_ui_first_usage);
        containerLayout = (LinearLayout) findViewById(R.id.main_ui_container);
        linkedinLayout = (LinearLayout) findViewById(R.id.main_ui_linkedin);
        expendable1Content = (LinearLayout) findViewById(R.id.expendable1_content);
        expendable2Content = (LinearLayout) findViewById(R.id.expendable2_content);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        loginButtonContainer = (RelativeLayout) findViewById(R.id.widgetButtonTextLogin);
        submitLoginButtonContainer = (RelativeLayout) findViewById(R.id.widgetButtonTextLogin2);
        registerButtonContainer = (RelativeLayout) findViewById(R.id.widgetButtonTextRegister);
        facebookButtonContainer = (RelativeLayout) findViewById(R.id.widgetButtonTextFacebook);
        // setupButtons dereferences the four containers found just above, so it cannot move before
        // those lookups.
        setupButtons();

        firstLayout = (LinearLayout) findViewById(R.id.first_layout);
        firstLayout.setVisibility(View.VISIBLE);
        emailField = (EditText) findViewById(R.id.loginEmail);
        passwordField = (EditText) findViewById(R.id.loginPassword);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Pre-fills the email field with the last email saved by loginWithEmail, or with an empty
        // string if none was stored.
        emailField.setText(AppPrefs.getString(this, "PREF_LOGGED_WS_EMAIL", ""));

        contentText = (TextView) findViewById(R.id.textContent);
        validEmailText = (TextView) findViewById(R.id.validEmailS2Text);
        resendButton = (Button) findViewById(R.id.btnResentEmail);

        setupFacebookLogin(savedInstanceState);

        // No session at start: clear everything.
        if ((!MyApplication.getInstance().loggedWs) && (!MyApplication.getInstance().loggedFb)) {
            // With neither flag set, any leftover Facebook token and in-memory member are cleared
            // so no stale identity reaches the next login.
            logoutFacebook(this);
            MyApplication.getInstance().logout();

            int appStart = 0;
            AppRatingHelper.showRatingIfNeeded(this, getResources(), appStart);

        }
        // Shows the connecting layout when a saved session exists and the first usage layout
        // otherwise.
        showInitialScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports an app activation to Facebook app events on every resume.
        AppEventsLogger.activateApp(getApplication());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The enum is saved by name, for example "NONE", so it can be rebuilt later with
        // PendingAction.valueOf.
        outState.putString(pendingActionKey, pendingAction.name());

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the Facebook CallbackManager; without this the
        // onSuccess, onCancel and onError callbacks registered in setupFacebookLogin would not be
        // reached after the Facebook login activity returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onPause() {

        super.onPause();

    }

   @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * No action is taken, so with a saved session the connecting layout stays visible;
     * navigatetoCancelAutoAuth is the shown way back to the first usage screen.
     */
    @Override
    void onLocationUnavailable() {

    }

    @Override
    void onLocationReady() {
        // restoreSavedLogin does nothing when neither session flag is set, so with no saved
        // session a location update has no visible effect here.
        restoreSavedLogin();

    }
    /**
     * Accordion toggle: tapping an open section closes it, and opening one closes the other. For
     * example, with section 2 open, tapping section 1 hides 2 and shows 1, so at most one section
     * is open after a tap.
     */
    public void expendable1Expend(View view) {

        if (expendable1Content.getVisibility() == View.VISIBLE) {
            expendable1Content.setVisibility(View.GONE);
        } else {
            expendable2Content.setVisibility(View.GONE);
            expendable1Content.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Mirror of expendable1Expend, with the roles of the two sections swapped.
     */
    public void expendable2Expend(View view) {

        if (expendable2Content.getVisibility() == View.VISIBLE) {
            expendable2Content.setVisibility(View.GONE);
        } else {
            expendable1Content.setVisibility(View.GONE);
            expendable2Content.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Every screen change calls this first and then shows one layout, which keeps exactly one of
     * these seven visible.
     */
    private void hideAllLayouts() {
        zeroLoginLayout.setVisibility(View.GONE);
        firstUsageLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
        linkedinLayout.setVisibility(View.GONE);
        checkEmailLayout.setVisibility(View.GONE);
        cguLayout.setVisibility(View.GONE);
    }

    /**
     * Public and taking a View so it can serve as an XML onClick handler; internal callers pass
     * null.
     */
    public void navigateto1FirstUsage(View view) {
        hideAllLayouts();
        firstUsageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the login response callbacks, so the layout change is posted to the main looper
     * rather than run on the calling thread.
     */
    public void showCguLayout() {
        // We must execute in UI Thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideAllLayouts();
                cguLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showEmailValidation() {
        // We must execute in UI Thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideAllLayouts();
                checkEmailLayout.setVisibility(View.VISIBLE);

                // The texts are only rebuilt when a member has been set; otherwise both views keep
                // their previous content.
                if (MyApplication.getInstance().getCurrentMember() != null) {
                    // The message is built as content1, a space, the name, a space and content2,
                    // then a blank line, the email, another blank line and content3.
                    String message = getResources().getString(R.string.resend_email_content1) + " " +MyApplication.getInstance().getCurrentMember().getName()  + " "
                            +getResources().getString(R.string.resend_email_content2) + "\n\n"
                            + MyApplication.getInstance().getCurrentMember().getEmail() + "\n\n"
                            + getResources().getString(R.string.resend_email_content3);
                    contentText.setText(message);

                    // The valid_email_s2_text resource is used as a format string whose
                    // placeholder is filled with the member's email.
                    String text = String.format(getResources().getString(R.string.valid_email_s2_text), MyApplication.getInstance().getCurrentMember().getEmail());

                    validEmailText.setText(text);
                }

            }
        });
    }

    // User choose to connect with email
    public void navigatetoLoginEmail(View view) {
        // When ConnectionChecker reports offline, the current screen is left unchanged.
        if (!ConnectionChecker.isOnline(false)) {
            return;
        }
        hideAllLayouts();
        containerLayout.setVisibility(View.VISIBLE);
    }

    public void navigatetoLoginFb(View view) {

        // The custom Facebook button forwards to the SDK LoginButton, and its click starts the SDK
        // login flow handled by the callback in setupFacebookLogin.
        loginButton.performClick();

    }

    public void navigateCancelEmailValidation(View view) {

        // No more track of current user, so remove user from memory.
        MyApplication.getInstance().logout();

        // showInitialScreen then chooses the layout from the session flags as they stand after
        // logout.
        showInitialScreen();

    }

    public void navigatetoCancelAutoAuth(View view) {
        // Ends the Facebook session and clears the current member before returning to the first
        // usage screen, so the pending auto-login has no user left to finish.
        logoutFacebook(this);
        MyApplication.getInstance().logout();
        navigateto1FirstUsage(null);
    }

   /**
    * CLEAR_TOP and the finish() call at the end keep this screen from coming back when the user
    * presses back from MainActivity.
    */
   public void openMainActivity() {

        Intent i = new Intent(LoginActivity.this, MainActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Put information about notification (if connected from notification) in a bundle
        Bundle bundleLaunchMain = new Bundle();
        bundleLaunchMain.putInt("notificationExtra", notificationExtra);
        // Add it in the intent
        i.putExtras(bundleLaunchMain);

        startActivity(i);
        finish();
    }

    /**
     * The login screen is not finished here, so pressing back in RegisterActivity returns to it.
     */
    public void navigatetoRegisterActivity(View view) {

        // Start register activity
        Intent intentRegister = new Intent(getApplicationContext(), RegisterActivity.class);

        intentRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intentRegister);
    }

    public void submitEmailLogin(View view) {
        // A request is only sent when both fields pass validation, and the session is kept
        // (keepSession true).
        if (validateLoginFields() == true) {
            loginWithEmail(true);
        }
    }

    public void loginUserCgu(View view) {
        // The checkbox is looked up at click time. Unchecked, it shows the cgu_error toast and the
        // screen stays. Checked, the terms update is posted and MainActivity opens at once,
        // without waiting for the server's answer.
        checkBoxCgu = (CheckBox) findViewById(R.id.checkBoxCgu);
        if (checkBoxCgu.isChecked() == false) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cgu_error), Toast.LENGTH_LONG).show();
        } else {
            postCguUpdate();
            openMainActivity();
        }
    }

    public void resendEmail(View view) {
        // hide button
        hideResendButton();
        resendValidationEmail();
    }
    public void hideResendButton() {
        resendButton.setVisibility(View.GONE);
    }

    /**
     * Reads both fields, encrypts and encodes the password, and saves the email and encrypted
     * password before posting. This lets restoreSavedLogin replay them on the next launch whatever
     * the server answers. The form also carries the current coordinates, os "1" and the timezone.
     */
    private void loginWithEmail(boolean  keepSession) {
        // Called from the email login form and when restoring a saved email session.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Encrypt password

        String encryptedPassword = "-";
        try {
            Encryptor encryptor = new Encryptor();
            // The password is encrypted first and the encrypted result is then passed to
            // Encryptor.encode; the stored and sent value is that encoded output.
            encryptedPassword = Encryptor.encode(encryptor.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppPrefs.saveString(this, "PREF_LOGGED_WS_EMAIL", email);
        AppPrefs.saveString(this, "PREF_LOGGED_WS_PWD", encryptedPassword);

        // Coordinates come from the application singleton and are written with Double.toString, so
        // 48.85 becomes "48.85".
        String lat = Double.toString(MyApplication.getInstance().getLatitude());
        String lon = Double.toString(MyApplication.getInstance().getLongitude());

        RequestBody requestBody = new FormEncodingBuilder().add("email", email).add("password", encryptedPassword).add("lat", lat).add("lng", lon).add("os", "1")
                .add("timezone", AppUtils.getTimezone()).build();

        postLogin(requestBody, keepSession);
    }

    /**
     * The password is validated before the email, so both validators run even when the email check
     * fails early. The result is true only when both pass: a valid email with an empty password
     * returns false from the final line.
     */
    private boolean validateLoginFields() {
        // Validate password

        boolean bValidatePassword = Validator.validateRequired(passwordField);

        // Validate email
        boolean bValidateEmail = Validator.validateEmail(emailField, true);
        if (!bValidateEmail) return false;

        return bValidatePassword;
    }

    /**
     * This is the first screen to show, depends on logged user or not.
     */
    private void showInitialScreen() {
        // Either flag counts as a saved session and shows the connecting layout, which waits for
        // onLocationReady to replay the login.
        if ((MyApplication.getInstance().loggedWs == true) || (MyApplication.getInstance().loggedFb == true)) {
            hideAllLayouts();
            connectingLayout.setVisibility(View.VISIBLE);
        } else {
            hideAllLayouts();
            firstUsageLayout.setVisibility(View.VISIBLE);
        }
    }

  // ###### FACEBOOK ###### //
private void logoutFacebook(LoginActivity logoutActivity) {

    // LoginManager.logOut clears the current Facebook access token and profile in the SDK.
    LoginManager.getInstance().logOut();
}

    /**
     * Creates the CallbackManager that onActivityResult feeds and asks only for the email read
     * permission. It then registers the callback that turns an SDK login into a Graph "me"
     * request, and from there into loginWithFacebook.
     */
    private void setupFacebookLogin(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission is needed because the Graph callback below refuses to continue
        // without an email.
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                handleLoginResult((LoginResult) result);
            }

            public void handleLoginResult(LoginResult loginResult) {
                // The token is captured as a final local so the asynchronous Graph callback can
                // pass it on to loginWithFacebook.
                final String token = loginResult.getAccessToken().getToken();
                GraphRequest fbgraphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // When the Graph response carries an error, neither the login nor
                                // the toast happens, and the screen stays as it is.
                                if (response.getError() == null) {
                                    // optString returns an empty string for a missing key, so an
                                    // account that shares no email fails the length check below.
                                    String email = object.optString("email");
                                    String idUser = object.optString("id");
                                    String pseudo = object.optString("name");

                                    // Only a non-empty email leads to loginWithFacebook; otherwise
                                    // the email_facebook_error toast is shown.
                                    if ((email != null && email.length() != 0 && email != "null" && email != "(null)")) {
                                        loginWithFacebook(email, token);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_facebook_error),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                // The fields parameter limits the Graph reply to id, name, link and email.
                // executeAsync delivers the result to onCompleted above.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,link,email");
                fbgraphRequest.setParameters(params);
                fbgraphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                if (pendingAction != PendingAction.NONE) {
                    showPermissionDialog("onCancel");
                    pendingAction = PendingAction.NONE;
                }
                showInitialScreen();

                MyApplication.getInstance().logout();
                MyApplication.getInstance().loggedFb = false;
                AppPrefs.saveBoolean(getBaseContext(), "PREF_LOGGED_FB", false);
            }

            @Override
            public void onError(FacebookException exception) {
                // The permission dialog is only shown for authorization failures while an action
                // is pending. Every error still resets the screen and the Facebook session as
                // onCancel does.
                if (pendingAction != PendingAction.NONE && exception instanceof FacebookAuthorizationException) {
                    showPermissionDialog("onError");
                    pendingAction = PendingAction.NONE;

                }
                showInitialScreen();

                MyApplication.getInstance().logout();
                MyApplication.getInstance().loggedFb = false;
                AppPrefs.saveBoolean(getBaseContext(), "PREF_LOGGED_FB", false);

            }
            // Shows a cancelled/permission-not-granted dialog whose single OK button only
            // dismisses it.
            private void showPermissionDialog(String from) {
                new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.cancelled)
                        .setMessage(R.string.permission_not_granted).setPositiveButton(R.string.ok, null).show();
            }
        });
    }

    // Login to web service with facebook
    private void loginWithFacebook(String email, String token) {

        if (!ConnectionChecker.isOnline(true)) {
            MessageHelper.showAppToast("PE DEBUG 1");
            return;
        }

        Profile user = Profile.getCurrentProfile();

        // When the SDK has no current profile, the method returns and the screen is left as it is.
        if (user == null) {

            return;
        }

        // The request is only sent once a location fix has arrived
        if (MyApplication.getInstance().hasLocationFix == true) {


            String lat = Double.toString(MyApplication.getInstance().getLatitude());
            String lon = Double.toString(MyApplication.getInstance().getLongitude());

            String lang = AppUtils.getLanguage();

            RequestBody postBody = new FormEncodingBuilder().add("email", email).add("id_facebook", user.getId()).add("pseudo", user.getName())
                    .add("os", "1").add("token", token).add("lat", lat).add("lng", lon).add("lang", lang)
                    .add("timezone", AppUtils.getTimezone()).build();
            // The display name is not saved, so a later restore sends the fixed pseudo "no" in its
            // place.
            AppPrefs.saveString(this, "PREF_FACEBOOK_ID_USER", user.getId());
            AppPrefs.saveString(this, "PREF_FACEBOOK_TOKEN", token);
            AppPrefs.saveString(this, "PREF_FACEBOOK_EMAIL", email);

            // keepSession is true for this interactive login; restoreSavedLogin passes false.
            postFacebookLogin(postBody, true);
        }
    }

    /**
     * Back does not leave at once: the dialog's positive button finishes the activity through
     * dialogListener, and the negative button just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        // Before close the app, show a confirmation dialog box.
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.message_confirm_exit))
                .setPositiveButton(getResources().getString(R.string.message_exit), dialogListener)
                .setNegativeButton(getResources().getString(R.string.message_no), dialogListener).show();
    }
    /**
     * Each container holds an image with id buttonNoText and a text with id textForButton. The
     * login, submit and Facebook texts get a 50dp left padding and 20px right padding; only the
     * two login texts get myAppColor1. Each container's click calls the matching navigation method
     * with a null view.
     */
    private void setupButtons() {
        // Converts 50dp to pixels using the system display metrics; the cast truncates. For
        // example, density 2.0 gives 100 and density 2.625 gives 131.
        int width50dpInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Resources.getSystem().getDisplayMetrics());
        AspectRatioImageView loginImage = (AspectRatioImageView) loginButtonContainer.findViewById(R.id.buttonNoText);
        loginImage.setImageResource(R.drawable.button_white_login);
        TextView loginText = (TextView) loginButtonContainer.findViewById(R.id.textForButton);
        loginText.setTypeface(typeface);
        loginText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.myAppColor1));
        loginText.setPadding(width50dpInPixels, 0, 20, 0);
        loginText.setText(getResources().getString(R.string.button_login));
        loginButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigatetoLoginEmail(null);
            }
        });
        AspectRatioImageView submitLoginImage = (AspectRatioImageView) submitLoginButtonContainer.findViewById(R.id.buttonNoText);
        submitLoginImage.setImageResource(R.drawable.button_white_login);
        TextView submitLoginText = (TextView) submitLoginButtonContainer.findViewById(R.id.textForButton);
        submitLoginText.setTypeface(typeface);
        submitLoginText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.myAppColor1));
        submitLoginText.setPadding(width50dpInPixels, 0, 20, 0);
        submitLoginText.setText(getResources().getString(R.string.button_login));
        submitLoginButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEmailLogin(null);
            }
        });
        AspectRatioImageView registerImage = (AspectRatioImageView) registerButtonContainer.findViewById(R.id.buttonNoText);
        registerImage.setImageResource(R.drawable.button_blue_notext);
        TextView registerText = (TextView) registerButtonContainer.findViewById(R.id.textForButton);
        registerText.setTypeface(typeface);
        registerText.setText(getResources().getString(R.string.button_register));
        registerButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigatetoRegisterActivity(null);
            }
        });
        AspectRatioImageView facebookImage = (AspectRatioImageView) facebookButtonContainer.findViewById(R.id.buttonNoText);
        facebookImage.setImageResource(R.drawable.button_facebook_notext);
        TextView facebookText = (TextView) facebookButtonContainer.findViewById(R.id.textForButton);
        facebookText.setTypeface(typeface);
        facebookText.setPadding(width50dpInPixels, 0, 20, 0);
        facebookText.setText(getResources().getString(R.string.button_login_fb));
        facebookButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigatetoLoginFb(null);
            }
        });
    }

    /**
     * Shows the terms page in a WebView inside a dialog. The French page loads when
     * AppUtils.getLanguage returns "fr", and the English page for any other value. The Close
     * button only dismisses the dialog.
     */
    public void cguDialog(View view) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        WebView wv = new WebView(this);
        if ("fr".equals(AppUtils.getLanguage())) {
            wv.loadUrl("https://www.terms.example/v2/cgu_fr.html");
        } else {
            wv.loadUrl("https://www.terms.example/v2/cgu_en.html");
        }
        wv.getSettings().setJavaScriptEnabled(true);
        alertDialog.setView(wv);
        alertDialog.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The Facebook session takes precedence when both flags are set. Its request is rebuilt purely
     * from preferences with keepSession false. The email session is replayed through the same form
     * path as a manual login.
     */
    private void restoreSavedLogin() {

        if (MyApplication.getInstance().loggedFb == true) {
            // User connected with Facebook. Restore information the last time

            String email = AppPrefs.getString(this, "PREF_FACEBOOK_EMAIL", "");
            String idUser = AppPrefs.getString(this, "PREF_FACEBOOK_ID_USER", "");
            String token = AppPrefs.getString(this, "PREF_FACEBOOK_TOKEN", "");
            // The name is not stored by loginWithFacebook, so this fixed value is sent as the
            // pseudo.
            String nameSurname = "no";

            String lat = Double.toString(MyApplication.getInstance().getLatitude());
            String lon = Double.toString(MyApplication.getInstance().getLongitude());

            String lang = AppUtils.getLanguage();

            RequestBody postBody = new FormEncodingBuilder().add("email", email).add("id_facebook", idUser).add("pseudo", nameSurname)
                    .add("os", "1").add("token", token).add("lat", lat).add("lng", lon).add("lang", lang)
                    .add("timezone", AppUtils.getTimezone()).build();

            postFacebookLogin(postBody, false);

        } else if (MyApplication.getInstance().loggedWs == true) {
            // User connected with Webservice login. Restore information the last time
            String email = AppPrefs.getString(this, "PREF_LOGGED_WS_EMAIL", "");
            String encryptedPwd = AppPrefs.getString(this, "PREF_LOGGED_WS_PWD", "");

            // Decrypt data

            String password = "-";
            try {
                Encryptor encryptor = new Encryptor();
                // The decrypted bytes are turned into a String with the platform default charset.
                password = new String(encryptor.decrypt(encryptedPwd));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The fields are filled so loginWithEmail can read them. That call saves the email and
            // a freshly encrypted password again before posting.
            emailField.setText(email);
            passwordField.setText(password);
            loginWithEmail(true);
        }
    }

    public void showPasswordLostDialog(View view) {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        PasswordLostDialog passwordLostDialog = new PasswordLostDialog();
        // The dialog is shown under the fragment tag "fragment_password_lost" and answers through
        // onNameResult.
        passwordLostDialog.show(fm, "fragment_password_lost");

    }
    // Callbacks from the PasswordLostDialog fragment
    @Override
    public void onNameResult(int requestCode, String email) {
        // Only results with requestCode 5 are treated as a password-lost email; they are sent
        // together with the current language.
        if (requestCode == 5) {
            String lang = AppUtils.getLanguage();
            RequestBody requestBody = new FormEncodingBuilder().add("email", email).add("lang", lang).build();
            this.postResendPassword(requestBody);
        }
    }
    @Override
    public void onIdResult(int requestCode, Integer value) {
    }

    @Override
    public void onDetailResult(int requestCode, String name, String email, String pwd) {

    }
    /**
     * The call does not wait: loginUserCgu opens MainActivity right after it, and the response
     * only reaches the base ApiCallback.
     */
    private void postCguUpdate() {

        ApiClient client = ApiClient.getInstance(this);

        // ApiCallback is an inner class of ApiClient, so it is created through a client instance;
        // the string passed in becomes its tag.
        client.updateCgu(this, ApiClient.getInstance(this).new ApiCallback("postUpdateCgu") {

            @Override
            public void onResponse(Response response) {
                super.onResponse(response);

            }
        });
    }
    /**
     * On an HTTP success the server's message is shown as a toast; otherwise showHttpError
     * receives the tag and status code. A missing key or a bad body throws and is printed. The
     * base onResponse runs after both branches.
     */
    private void postResendPassword(RequestBody requestBody) {

        ApiClient client = ApiClient.getInstance(this);

        client.resendPassword(this, requestBody, ApiClient.getInstance(this).new ApiCallback("postResendPassword") {

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {

                        String jsonResponse = response.body().string();

                        JSONObject json = new JSONObject(jsonResponse);
                        String error = json.getString("error");
                        String message = json.getString("message");

                        MessageHelper.showAppToast(message);

                    } else {
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The catch above does not rethrow, so the base handler still runs after a parsing
                // failure.
                super.onResponse(response);

            }
        });
    }
    /**
     * When "error" reads "false", the returned member gets its api key, the Facebook flag is set
     * in memory and preferences, and the terms state chooses MainActivity or the terms layout. Any
     * other value only shows the server message.
     */
    private void postFacebookLogin(RequestBody requestBody, final boolean keepSession) {

        ApiClient client = ApiClient.getInstance(this);

        client.loginWithFacebook(this, requestBody, keepSession, ApiClient.getInstance(this).new ApiCallback("postLoginFb") {

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonResponse = response.body().string();

                        JSONObject json = new JSONObject(jsonResponse);
                        String error = json.getString("error");
                        String message = json.getString("message");

                        // getString turns a JSON boolean into text, so {"error":false} and
                        // {"error":"false"} both take this branch.
                        if ("false".equals(error)) {

                            // Parse user returned data
                            UserProfile returnedUser = ApiJsonParser.parseFullMember(json);

                            // A missing apiKey throws JSONException before any flag or key is
                            // stored, leaving the previous session state untouched.
                            String apiKey = json.getString("apiKey");
                            returnedUser.setApiKey(apiKey);

                            MessageHelper.showUserStatus(message);

                            // The flag is saved before the terms check, so a user who stops at the
                            // terms layout is still restored on the next launch.
                            MyApplication.getInstance().loggedFb = true;
                            AppPrefs.saveString(LoginActivity.this, "PREF_API_KEY", apiKey);
                            AppPrefs.saveBoolean(LoginActivity.this, "PREF_LOGGED_FB", true);

                            // Store the user information in application context so it can be accessed from all application

                            MyApplication.getInstance().setCurrentMember(returnedUser);
                            if (returnedUser.getTermsAccepted() == true) {
                                // User agreed Terms, navigate directly to main activity
                                openMainActivity();
                            } else {
                                showCguLayout();
                            }


                        } else {
                            MessageHelper.showUserStatus(message);

                        }
                    } else {
                        MessageHelper.showHttpError(tag, response.code());

                    }
                } catch (JSONException e) {

                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }
    /**
     * Same success path as postFacebookLogin, but for the email session flag. On a refusal the
     * server message is shown, and an explicit validEmail of 0 additionally keeps a partial
     * session and opens the email check screen.
     */
    private void postLogin(RequestBody requestBody, final boolean keepSession) {

        ApiClient client = ApiClient.getInstance(this);
        client.login(this, requestBody, keepSession, ApiClient.getInstance(this).new ApiCallback("postLogin") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonResponse = response.body().string();

                        JSONObject json = new JSONObject(jsonResponse);
                        String error = json.getString("error");
                        String message = json.getString("message");

                        if ("false".equals(error)) {
                            // Parse user returned data
                            UserProfile returnedUser = ApiJsonParser.parseFullMember(json);
                            String apiKey = json.getString("apiKey");
                            returnedUser.setApiKey(apiKey);

                            // Store the user information in application context so it can be accessed from all application
                            MyApplication.getInstance().setCurrentMember(returnedUser);

                            MyApplication.getInstance().loggedWs = true;
                            AppPrefs.saveString(LoginActivity.this, "PREF_API_KEY", apiKey);
                            AppPrefs.saveBoolean(LoginActivity.this, "PREF_LOGGED_WS", true);

                            if (returnedUser.getTermsAccepted() == true) {
                                // User agreed Terms, navigate directly to main activity
                                openMainActivity();
                            } else {
                                showCguLayout();
                            }
                        } else {
                            MessageHelper.showUserStatus(message);

                            // User input in email form: Since he is NOT validated, he can not log in.
                            // Show "We send information to your email, check it"
                            boolean validEmail = true;
                            // validEmail stays true unless the key is present and equals 0. For
                            // example, {"error":true,"validEmail":0} leads to the email check
                            // screen, while a reply without the key only shows the message.
                            if (json.has("validEmail") == true) {
                                if (json.getInt("validEmail") == 0) {
                                    // User has not valid email
                                    validEmail = false;
                                }
                            }
                            if (validEmail == false) {
                                // User has not validated email: keep the session and ask for validation.

                                UserProfile returnedUser = ApiJsonParser.parseFullMember(json);

                                MyApplication.getInstance().setCurrentMember(returnedUser);

                                MyApplication.getInstance().loggedWs = true;
                                // Only the flag is saved here, not an api key, so the next launch
                                // replays the email login and asks the server again.
                                AppPrefs.saveBoolean(LoginActivity.this, "PREF_LOGGED_WS", true);

                                showEmailValidation();
                            }

                        }
                    } else {
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both server outcomes show the returned message as a toast, and HTTP failures go to
     * showHttpError. The base onResponse runs at the end whichever branch or exception occurred.
     */
    private void resendValidationEmail() {

        ApiClient client = ApiClient.getInstance(this);

        client.resendValidationEmail(this, ApiClient.getInstance(this).new ApiCallback("postResendValidationEmail") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonResponse = response.body().string();

                        JSONObject json = new JSONObject(jsonResponse);
                        String error = json.getString("error");
                        String message = json.getString("message");

                        if ("false".equals(error)) {
                            // Email resend OK !
                            MessageHelper.showAppToast(message);

                        } else {
                            MessageHelper.showAppToast(message);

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
