/*
 * Main screen after login: it builds a side ribbon menu, adds the tab fragment, and refreshes four
 * list tabs held by the application object. Refreshes come from startup, from broadcast messages
 * and from a retry timer. onCreate also schedules a daily notification alarm, sends a Firebase
 * push token to the server, checks in-app billing for premium members when the launch count is a
 * multiple of five, and sends members with a missing gender or age to the profile-filling screen.
 * Server replies write the premium level back into the current member, and onDestroy stops the
 * timer and disposes the billing helper that the asynchronous listeners test for null.
 */
package com.app.seduction.social.network.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.config.ListType;
import com.app.seduction.social.network.fragments.TabsFragment;
import com.app.seduction.social.network.util.AnimationHelper;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppRatingHelper;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Constants;
import com.app.seduction.social.network.util.MessageHelper;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.darvds.ribbonmenu.RibbonMenuView;
import com.darvds.ribbonmenu.iRibbonMenuCallback;
import com.google.android.buyinapp.util.IabHelper;
import com.google.android.buyinapp.util.IabResult;
import com.google.android.buyinapp.util.Inventory;
import com.google.android.buyinapp.util.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Objects;

public class MainActivity extends BaseActivity implements BatchUnlockListener, iRibbonMenuCallback {

    /**
     * Set only on a fresh start in onCreate, so after the activity is recreated getListFragment
     * returns null.
     */
    private TabsFragment listFragment;
    private RibbonMenuView ribbonMenu;
    /**
     * Age range read from preferences in onCreate, as text, with defaults "18" and "35" when
     * nothing is stored.
     */
    private String maxAge;
    private String minAge;
    /**
     * Set to false in onPause.
     */
    private boolean isResumed;
    /**
     * Tracks whether notificationReceiver is currently registered, so onPause only unregisters a
     * receiver that onResume actually registered; unregistering one that is not registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;

    private BroadcastReceiver localReceiver;

    /**
     * Maps the "message" extra of a "refresh_discuss" broadcast to the tabs that need reloading.
     * Messages that match no branch are ignored.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            // A new message changes both the message list and the notification list, so both
            // reload.
            if ("NOTIF_NEW_MESSAGE".equals(message)) {
                refreshList(ListType.PREF_TYPE_FR3_MESSAGE);
                refreshList(ListType.LIST_TYPE_FR4_NOTIF);
            } else if ("NOTIF_ADD_HUB".equals(message) || "NOTIF_VISIT_PROFILE".equals(message)) {
                refreshList(ListType.LIST_TYPE_FR4_NOTIF);
            } else if ("NOTIF_DISCUSS_NEARBY".equals(message)) {
                refreshList(ListType.LIST_TYPE_FR1_TIPS);
                refreshList(ListType.LIST_TYPE_FR4_NOTIF);
            }


        }
    };
    /**
     * Value of the launching intent's "notificationExtra"; 0 when the intent has no extras or
     * lacks that key.
     */
    public Integer notificationExtra = 0;
    /**
     * Null unless setupBilling created it; onDestroy sets it back to null, which the billing
     * listeners check before doing any more work.
     */
    IabHelper billingHelper;

    @Override
    protected void onStart() {
        super.onStart();
        // Sets this activity as the unlock listener before Batch.onStart, so offers delivered
        // during start reach onRedeemAutomaticOffer.
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);

    }

    @Override
    protected void onStop() {
        // Batch is stopped before the superclass stop, mirroring onStart where the superclass runs
        // first.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile refresh and the broadcast receiver depend on restartIfNeeded returning true;
        // otherwise neither runs and receiverRegistered stays false.
        if (MyApplication.getInstance().restartIfNeeded(this, ribbonMenu != null)) {
            refreshProfile();
            // Registered in onResume and removed in onPause, so list refreshes from broadcasts
            // only happen while the screen is in the foreground.
            registerReceiver(notificationReceiver, new IntentFilter("refresh_discuss"));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        // Undoes what onResume registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        isResumed = false;
        if (receiverRegistered) {
            unregisterReceiver(notificationReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        Batch.onDestroy(this);
        // Cancels any pending retry pass so refreshRunnable does not run after the activity is
        // gone.
        handler.removeCallbacks(refreshRunnable);
        Log.d("MainActivity", "Destroying helper Buy in App.");
        // Disposing and clearing the field lets the asynchronous setup and inventory listeners see
        // null and return early.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Replaces the default window transition with a fade in and fade out.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        ribbonMenu = (RibbonMenuView) findViewById(R.id.ribbonMenuView1);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle("");
            // The up button shows the slider icon and opens the ribbon menu through
            // onOptionsItemSelected rather than navigating up.
            actionBar.setHomeAsUpIndicator(R.drawable.icon_slider);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (MyApplication.getInstance().getCurrentMember() != null) {
            // Premium warnings only make sense for a logged-in member.
            MessageHelper.showPremiumSettingWarnings();
        }

        // Must run after ribbonMenu is found, because setupRibbonMenu and refreshProfile use its
        // views.
        setupRibbonMenu();
        readNotificationExtra();

        // Schedule Daily notification
        scheduleDailyNotification();

        // The tabs fragment is only added on a fresh start. On recreation, listFragment and
        // MyApplication.tabsFragment are not set here.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            listFragment = new TabsFragment();
            transaction.add(R.id.sample_content_fragment, listFragment);
            transaction.commit();
            // The application object keeps a reference to the tabs fragment for use outside this
            // activity.
            MyApplication.getInstance().tabsFragment = listFragment;

        }


        // Asynchronous: the token arrives later in registerPushToken's listener, which passes it
        // to registerCloud.
        registerPushToken();


        // Buy in APP
        setupBilling();


        // The third argument is passed through to the rating helper unchanged.
        AppRatingHelper.showRatingIfNeeded(this, getResources(), 1);

        minAge = AppPrefs.getString(this, "PREF_AGE_MIN", "18");
        maxAge = AppPrefs.getString(this, "PREF_AGE_MAX", "35");


        // Loads every tab once; tabs that have not yet been created are skipped by refreshList and
        // retried by refreshRunnable.
        refreshList(ListType.LIST_TYPE_ALLS_FRAGMENT);
        // First retry pass runs 10 seconds after creation.
        handler.postDelayed(refreshRunnable, 10000);
        // Stays at -1 when there is no current member, so none of the profile branches below
        // apply.
        int age = -1;

        if (MyApplication.getInstance().getCurrentMember() != null) {

            age = AppUtils.getAge(MyApplication.getInstance().getCurrentMember().getBirthday());
        }
        // The branch order matters. Mode 1 is a missing gender with an unusable age, mode 2 is
        // gender only, and mode 3 is age only. An age over 150 counts as unusable, like -1.
        if (MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getGender() == 0 && (age == -1 || age > 150)) {
            Intent intent = new Intent(getApplicationContext(), FillProfilActivity.class);
            intent.putExtra("mode", 1);
            startActivity(intent);
        } else if (MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getGender() == 0) {
            Intent intent = new Intent(getApplicationContext(), FillProfilActivity.class);
            intent.putExtra("mode", 2);
            startActivity(intent);
        } else if (MyApplication.getInstance().getCurrentMember() != null && (age == -1 || age > 150)) {
            Intent intent = new Intent(getApplicationContext(), FillProfilActivity.class);
            intent.putExtra("mode", 3);
            startActivity(intent);
        }
        MessageHelper.showHuaweiBackgroundNotice(MyApplication.getInstance());

    }

    /**
     * Reads the extra from the intent that created the activity. Intents delivered later arrive in
     * onNewIntent, which does not call this method.
     */
    private void readNotificationExtra() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notificationExtra = extras.getInt("notificationExtra", 0);
        } else {
            notificationExtra = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once; dialogClickListener decides what
        // happens next.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.message_confirm_exit))
                .setTitle(getResources().getString(R.string.message_quit))
                .setPositiveButton(getResources().getString(R.string.message_yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.message_no), dialogClickListener)
                .show();
    }

    /**
     * Only the positive button ends the activity; the negative button just lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Yes
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ribbonMenu.toggleMenu();
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        boolean isDown = (action == KeyEvent.ACTION_DOWN);

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isDown) {
                return onKeyDown(keyCode, event);
            }

            return onKeyUp(keyCode, event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ribbonMenu.toggleMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (!ribbonMenu.isMenuVisible()) {
                ribbonMenu.toggleMenu();
            }
        }
        return true;
    }

    /**
     * Builds the form that links this device and app version to the push token. It only runs for a
     * logged-in member; any exception is printed rather than thrown into the Firebase callback.
     */
    private void registerCloud(String cloudToken) {
        try {
            if (MyApplication.getInstance().getCurrentMember() != null) {
                String deviceId = AppUtils.getDeviceId(getApplicationContext());
                int version = AppUtils.getAppVersionCode(getApplicationContext());
                // "os" is always sent as "1" by this activity, here and in reportPurchase.
                RequestBody body = new FormEncodingBuilder().add("os", "1")
                        .add("version_app", Integer.toString(version))
                        .add("device_id", deviceId)
                        .add("cloud_id", cloudToken)
                        .build();
                sendRegisterCloud(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the push registration. Success means the response is HTTP successful and its "error"
     * field reads as the text "false"; that stores the "sentTokenToServer" flag in preferences.
     */
    private void sendRegisterCloud(RequestBody formBody) {
        ApiClient.getInstance(this).registerCloud(this, formBody, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postRegisterCloud") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        // getString throws JSONException when "error" or "message" is missing;
                        // that exception is logged and no toast is shown.
                        final String error = json.getString("error");
                        final String message = json.getString("message");
                        if ("false".equals(error)) {
                            AppPrefs.saveBoolean(MainActivity.this, "sentTokenToServer", true);
                        } else {
                            MessageHelper.showAppToast("Register cloud error, try to relaunch the app in order to be subscribed to notification");

                        }
                    } else {
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The base callback runs after every outcome, including parse failures, because it
                // sits outside the try block.
                super.onResponse(response);

            }
        });
    }

    @Override
    public void RibbonMenuItemClick(int itemId) {
        handleMenuItem(itemId);
    }

    @SuppressLint("NewApi")
    private void setupRibbonMenu() {
        ribbonMenu.setMenuClickCallback(this);
        ribbonMenu.setMenuItems(R.menu.slide);
        AnimationHelper.setSquareSize(ribbonMenu.imageProfil, Constants.RIBBON_PHOTO_SIZE_DP, true);
        refreshProfile();

    }

    /**
     * Fills the ribbon header with the member's photo and name. It does nothing when there is no
     * application instance, no ribbon yet, or no current member, so it is safe to call from
     * onResume before onCreate has built the menu.
     */
    public void refreshProfile() {
        if (MyApplication.getInstance() != null && ribbonMenu != null && MyApplication.getInstance().getCurrentMember() != null) {

            // An empty URL skips Picasso and shows the placeholder as a background. A non-empty
            // URL loads into the image, with the same placeholder shown while it loads and if it
            // fails.
            if (!MyApplication.getInstance().getCurrentMember().getProfileImageUrl().isEmpty()) {
                Picasso.with(this)
                        .load(MyApplication.getInstance().getCurrentMember().getProfileImageUrl())
                        .placeholder(R.drawable.profile_holder)
                        .error(R.drawable.profile_holder)
                        .into(ribbonMenu.imageProfil);
            } else {
                ribbonMenu.imageProfil.setBackgroundResource(R.drawable.profile_holder);
            }
            ribbonMenu.textViewPseudo.setText(MyApplication.getInstance().getCurrentMember().getName());
        }
    }

    public void handleMenuItem(int itemId) {
        // Each ribbon item opens one screen; ids outside item1 to item6 do nothing.
        switch (itemId) {
            case R.id.item1:
                openProfile();
                break;

            case R.id.item2:
                openHub();
                break;
            case R.id.item3:
                openBan();
                break;
            case R.id.item4:
                openPremium();
                break;
            case R.id.item5:
                openSettings();
                break;

            case R.id.item6:
                openContactUs();
                break;

            default:
                break;
        }
    }

    /**
     * Starts the screen on top of this activity with no extra flags, so back returns here.
     */
    private void openScreen(Class screen) {
        startActivity(new Intent(this, screen));

    }

    public void openProfile() {
        openScreen(MyProfilActivity.class);
    }


    public void openHub() {
        openScreen(MyHubActivity.class);
    }

    public void openBan() {
        openScreen(MyBanActivity.class);
    }

    public void openPremium() {
        openScreen(PremiumActivity.class);
    }

    public void openSettings() {
        openScreen(SettingsActivity.class);
    }

    public void openContactUs() {
        openScreen(ContactUsActivity.class);

    }

    Handler handler = new Handler();

    /**
     * Each counter caps the retries for one tab at MAX_RETRIES. They are never reset, so after ten
     * attempts that tab is not retried again for the life of this activity.
     */
    int tipsRetries = 0;
    int memberRetries = 0;
    int messageRetries = 0;
    int notifRetries = 0;
    public static final Integer MAX_RETRIES = 10;
    /**
     * Every 10 seconds, reloads each tab whose loaded flag in the application object is still
     * false and whose counter is under 10. It reposts itself while any tab was retried. If nothing
     * ever loads, passes run at 10, 20 and so on up to 100 seconds, and the pass at 110 seconds
     * finds every counter at 10 and stops.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            boolean retry = false;
            if (!MyApplication.getInstance().discussLoaded && tipsRetries < MAX_RETRIES) {
                tipsRetries++;
                refreshList(ListType.LIST_TYPE_FR1_TIPS);
                retry = true;
            }
            if (!MyApplication.getInstance().membersLoaded && memberRetries < MAX_RETRIES) {
                memberRetries++;
                refreshList(ListType.LIST_TYPE_FR2_MEMBER);
                retry = true;
            }
            if (!MyApplication.getInstance().messagesLoaded && messageRetries < MAX_RETRIES) {
                messageRetries++;
                refreshList(ListType.PREF_TYPE_FR3_MESSAGE);
                retry = true;
            }
            if (!MyApplication.getInstance().notifsLoaded && notifRetries < MAX_RETRIES) {
                notifRetries++;
                refreshList(ListType.LIST_TYPE_FR4_NOTIF);
                retry = true;
            }
            // When every list has loaded or hit its cap, the runnable is not reposted, which ends
            // the cycle.
            if (retry) {
                handler.postDelayed(this, 10000);
            }
        }
    };

    /**
     * LIST_TYPE_ALLS_FRAGMENT reloads all four tabs; any other type reloads only its own tab. Each
     * tab is reloaded from its first page (index 0), a tab not yet held by the application object
     * is skipped, and nothing happens without a current member. Exceptions are printed, not
     * thrown, so broadcast and timer callers are never interrupted.
     */
    public void refreshList(ListType listType) {
        try {
            if (MyApplication.getInstance().getCurrentMember() != null) {
                if ((listType == ListType.LIST_TYPE_ALLS_FRAGMENT || listType == ListType.LIST_TYPE_FR1_TIPS) && MyApplication.getInstance().discussTab != null) {
                    MyApplication.getInstance().discussTab.loadPage(0);
                }
                if ((listType == ListType.LIST_TYPE_ALLS_FRAGMENT || listType == ListType.LIST_TYPE_FR2_MEMBER) && MyApplication.getInstance().memberTab != null) {
                    MyApplication.getInstance().memberTab.loadPage(0);
                }
                if ((listType == ListType.LIST_TYPE_ALLS_FRAGMENT || listType == ListType.PREF_TYPE_FR3_MESSAGE) && MyApplication.getInstance().messageTab != null) {
                    MyApplication.getInstance().messageTab.loadItems(0);
                }
                if ((listType == ListType.LIST_TYPE_ALLS_FRAGMENT || listType == ListType.LIST_TYPE_FR4_NOTIF) && MyApplication.getInstance().notifTab != null) {
                    MyApplication.getInstance().notifTab.loadItems(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public TabsFragment getListFragment() {
        return listFragment;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    AlarmManager alarmManager;

    /**
     * Only HOUR_OF_DAY is changed, so minutes and seconds keep their current values: called at
     * 14:37:05, the first trigger is 20:37:05 that day, then about daily. The fixed request code
     * 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so each onCreate
     * replaces the alarm rather than adding another.
     */
    private void scheduleDailyNotification() {

        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        intent.addCategory("android.intent.category.DEFAULT");
        // The package name travels in the broadcast so its receiver can tell which app the alarm
        // came from.
        intent.putExtra("myPackage", getPackageName());
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);

    }

    /**
     * Asks Firebase for the instance id; on failure it only logs a warning, so the server is not
     * told about a token this launch.
     */
    private void registerPushToken() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("MainActivity", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        registerCloud(token);
                    }
                });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passes the new intent to Batch before the superclass handles it; notificationExtra is
        // not re-read here.
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
        for (Feature feature : offer.getFeatures()) {
            String name = feature.getReference();
            String value = feature.getValue();

            reportPurchase("dfxq", "batch_promo", "pr");
            // Display a message to the user.
            Toast.makeText(getApplicationContext(), "Congrats! You've unlocked the Premium version thanks to myappfree.com", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides premium status from the owned products. Both "premium" and "infinite_gas" count only
     * if their developer payload matches the member's note, and either one alone is enough.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("MainActivity", "Query inventory finished.");
            // The helper may have been disposed in onDestroy while the query was running.
            if (billingHelper == null) {
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }
            Log.d("MainActivity", "Query inventory was successful.");
            Purchase pp = inventory.getPurchase("premium");
            isPremium = (pp != null && isPurchaseValid(pp));
            Log.d("MainActivity", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            Purchase gasPurchase = inventory.getPurchase("infinite_gas");
            hasInfiniteGas = gasPurchase != null && isPurchaseValid(gasPurchase);
            Log.d("MainActivity", "User " + (hasInfiniteGas ? "HAS" : "DOES NOT HAVE") + " infinite gas subscription.");

            // Neither product valid: the member is warned and the expiry is reported to the
            // server, which can lower the stored level through sendUpdatePremium.
            if (!hasInfiniteGas && !isPremium) {
                MessageHelper.showToastIfNotEmpty(MainActivity.this, "Premium is expired if not please connect with your Play Store account and go to Premium to get it");

                reportPurchase("ddff", "0", "expired-subscribtion");
            } else if (MyApplication.getInstance().getCurrentMember().getLevel() > 1 && (hasInfiniteGas || isPremium)) {
                MessageHelper.showToastIfNotEmpty(MainActivity.this, "Premium expiration checked and is valid > mIsPremium:" + isPremium + " mSubscribedToInfiniteGas:" + hasInfiniteGas);
            }


            Log.d("MainActivity", "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Sends a premium change to the server. The member's note is sent as the payload, the same
     * value isPurchaseValid expects in a purchase's developer payload. A current member must
     * exist, because getNote is called on it.
     */
    public void reportPurchase(String orderId, String token, String purchase) {
        RequestBody body = new FormEncodingBuilder().add("os", "1")
                .add("payload", MyApplication.getInstance().getCurrentMember().getNote())
                .add("p2", orderId)
                .add("token", token)
                .add("purchase", purchase)
                .build();
        sendUpdatePremium(body);
    }

    /**
     * The new level feeds later checks: setupBilling and the inventory listener treat a level
     * above 1 as premium.
     */
    public void updateStoredPremium(Integer premium) {
        MyApplication.getInstance().getCurrentMember().setLevel(premium);
    }

    /**
     * Posts a premium change. On success it shows the server's message and sets the returned
     * "premium" value as the member's level; on an error reply it only shows the message.
     */
    private void sendUpdatePremium(RequestBody formBody) {
        ApiClient.getInstance(this).updatePremium(this, formBody, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postUpdatePremium") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        JSONObject json = new JSONObject(result);
                        final String error = json.getString("error");
                        final String message = json.getString("message");
                        // A missing "premium" field throws JSONException, so no toast is shown and
                        // the level does not change.
                        final Integer premium = json.getInt("premium");
                        if ("false".equals(error)) {
                            MessageHelper.showAppToast(message);
                            // Posted to the main looper so the member's level changes on the main
                            // thread, whatever thread delivers the response.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    updateStoredPremium(premium);
                                }
                            });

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

    /**
     * Written only by the inventory listener; both stay false until a billing check completes.
     */
    boolean isPremium = false;
    boolean hasInfiniteGas = false;

    private void setupBilling() {
        // Billing is checked only when the launch count is a multiple of five and the member's
        // level is above 1: a count of 10 checks, 7 skips, and the default 0 also checks.
        Long nbLaunch = AppPrefs.getLong2(this, "PREF_NB_LAUNCH", 0L);
        if (nbLaunch % 5 == 0 && MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() > 1) {
            Log.d("MainActivity", "Creating IAB helper.");
            billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

            // enable debug logging (for a production application, you should set this to false).
            billingHelper.enableDebugLogging(false);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d("MainActivity", "Starting setup.");
            // Setup and the inventory query are asynchronous and chained: only a successful setup
            // with the helper still present starts the query.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d("MainActivity", "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        showError("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d("MainActivity", "Setup successful. Querying inventory.");
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            });
        }
    }

    /**
     * Compares the purchase's developer payload with the member's note, the same value
     * reportPurchase sends as the payload.
     */
    boolean isPurchaseValid(Purchase purchase) {
        return purchase.getDeveloperPayload().equals(MyApplication.getInstance().getCurrentMember().getNote());
    }

    /**
     * Writes the error to the log and also shows it to the user as a toast.
     */
    void showError(String message) {
        Log.e("MainActivity", "**** PremiumActivity Error: " + message);
        MessageHelper.showToastIfNotEmpty(this, "Error: " + message);
    }
}
