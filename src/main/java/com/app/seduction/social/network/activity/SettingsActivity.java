/*
 * Shows the current member's notification and premium settings as checkboxes and persists every
 * change. Four notification checkboxes and two premium-only checkboxes are filled from the member
 * held by MyApplication. On each toggle, saveSettings copies all six back onto that member and
 * posts them as one form to the backend through ApiClient. Three device-only checkboxes (vibrate,
 * LED, sound) are read from and written to AppPrefs and never reach the server. Listeners are
 * attached only after every checkbox has its initial value, so filling the screen posts nothing.
 */
package com.app.seduction.social.network.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import java.util.Objects;

public class SettingsActivity extends BaseActivity {


    private TextView titleText;
    private CheckBox newMessageCheckBox;
    private CheckBox discussNearbyCheckBox;
    private CheckBox visitProfileCheckBox;
    private CheckBox showDistanceHubCheckBox;
    private CheckBox vibrateCheckBox;
    private CheckBox ledCheckBox;
    private CheckBox soundCheckBox;
    /**
     * Premium-only: toggling goes through handlePremiumToggle, which checks the member level
     * before anything is saved.
     */
    private CheckBox hideProfileToFreeCheckBox;
    private CheckBox showOnlyPremiumCheckBox;


    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored here; onCreate is where a false result stops setup.
        MyApplication.getInstance().restartIfNeeded(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfNeeded returns false, setup stops before the layout is set, so no view
        // field is assigned and no listener is registered.
        if (!MyApplication.getInstance().restartIfNeeded(this, true)) {
            return;
        }
        setContentView(R.layout.activity_settings);
        this.overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            setTitle(MyApplication.getInstance().getCurrentMember().getName());
            supportActionBar.setDisplayHomeAsUpEnabled( true);
        }

        titleText = (TextView) findViewById(R.id.textView1);

        newMessageCheckBox = (CheckBox) findViewById(R.id.checkBoxNotifNewmessage);
        discussNearbyCheckBox = (CheckBox) findViewById(R.id.checkBoxNotifDiscussnearby);
        visitProfileCheckBox = (CheckBox) findViewById(R.id.checkBoxNotifVisitprofile);
        showDistanceHubCheckBox = (CheckBox) findViewById(R.id.checkBoxShowMyDistanceHub);

        vibrateCheckBox = (CheckBox) findViewById(R.id.checkBoxVibrateNotif);
        ledCheckBox = (CheckBox) findViewById(R.id.checkBoxLedNotif);
        soundCheckBox = (CheckBox) findViewById(R.id.checkBoxSoundNotif);

        hideProfileToFreeCheckBox = (CheckBox) findViewById(R.id.checkBoxCfgPremHideMyProfToFree);
        showOnlyPremiumCheckBox = (CheckBox) findViewById(R.id.checkBoxCfgPremShowMeOnlyPremiumProf);

        // Server-backed checkboxes are filled only when a member is loaded; otherwise they keep
        // their layout defaults. Each checkbox mirrors a member flag (new message to notifyNewMessage,
        // discuss nearby to notifyDiscussNearby, visit profile to notifyProfileVisit, distance hub to showMyDistance),
        // and saveSettings writes them back in the same pairing, so both places must change
        // together.
        if (MyApplication.getInstance().getCurrentMember() != null) {
            // Setting the header:
            titleText.setText(MyApplication.getInstance().getCurrentMember().getName());

            // Setting the checkboxes:
            newMessageCheckBox.setChecked(MyApplication.getInstance().getCurrentMember().getNotifyNewMessage());
            discussNearbyCheckBox.setChecked(MyApplication.getInstance().getCurrentMember().getNotifyDiscussNearby());
            visitProfileCheckBox.setChecked(MyApplication.getInstance().getCurrentMember().getNotifyProfileVisit());
            showDistanceHubCheckBox.setChecked(MyApplication.getInstance().getCurrentMember().getShowMyDistance());

            // Check levels
            if (MyApplication.getInstance().getCurrentMember().getLevel() >= 1) {
                // Level 1 or above counts as premium and keeps the member's stored flags. Below
                // that, both premium flags are forced to false on the in-memory member and
                // unchecked; listeners are not attached yet, so this correction is not posted to
                // the server here.
                hideProfileToFreeCheckBox.setChecked(MyApplication.getInstance().getCurrentMember().getHideProfileToFree());
                showOnlyPremiumCheckBox.setChecked(MyApplication.getInstance().getCurrentMember().getShowOnlyPremiumProfiles());
            } else {
                MyApplication.getInstance().getCurrentMember().setHideProfileToFree(false);
                MyApplication.getInstance().getCurrentMember().setShowOnlyPremiumProfiles(false);
                hideProfileToFreeCheckBox.setChecked(false);
                showOnlyPremiumCheckBox.setChecked(false);
            }
        }

        // Set local checkbox settings for push notifications:
        boolean vibrate = AppPrefs.getBoolean(getApplicationContext(), "PREF_VIBRATE_NOTIF", true);
        // Unset keys default to true, so a fresh install shows all three device options checked.
        boolean led = AppPrefs.getBoolean(getApplicationContext(), "PREF_LED_NOTIF", true);
        boolean sound = AppPrefs.getBoolean(getApplicationContext(), "PREF_SOUND_NOTIF", true);
        vibrateCheckBox.setChecked(vibrate);
        ledCheckBox.setChecked(led);
        soundCheckBox.setChecked(sound);

        // Listeners are registered only after every setChecked call above. setChecked on a
        // checkbox that has a listener fires onCheckedChanged, so registering earlier would post
        // settings while the screen is still being filled.
        newMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        discussNearbyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        visitProfileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        showDistanceHubCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });

        // Premium checkboxes go through handlePremiumToggle, which saves only for members of level
        // 1 or above.
        hideProfileToFreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handlePremiumToggle();
            }
        });
        showOnlyPremiumCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handlePremiumToggle();
            }
        });

        // These three only write local preferences and never call saveSettings.
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationPrefs();
            }
        });
        ledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationPrefs();
            }
        });
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationPrefs();
            }
        });
    }

    /**
     * Writes all three device options together, whichever one changed, under the same keys
     * onCreate reads.
     */
    private void saveNotificationPrefs() {
        AppPrefs.saveBoolean(getApplicationContext(), "PREF_VIBRATE_NOTIF", vibrateCheckBox.isChecked());
        AppPrefs.saveBoolean(getApplicationContext(), "PREF_LED_NOTIF", ledCheckBox.isChecked());
        AppPrefs.saveBoolean(getApplicationContext(), "PREF_SOUND_NOTIF", soundCheckBox.isChecked());
    }

    /**
     * For a level below 1 the change is not saved: a message is shown, PremiumActivity is opened
     * and this screen finishes, so the toggled box is discarded with the activity. For level 1 or
     * above the full settings set is posted.
     */
    private void handlePremiumToggle() {
        if (MyApplication.getInstance().getCurrentMember().getLevel() >= 1) {
            saveSettings();
        } else {
            MessageHelper.showUploadMessage(MyApplication.getInstance(), getResources().getString(R.string.checkbox_only_premium));
            Intent intent = new Intent(this, PremiumActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Saving the settings on the backend.
     */
    private void saveSettings() {
        // Every call copies all six checkbox states onto the in-memory member before posting, so
        // the member reflects the screen even if the request later fails.
        MyApplication.getInstance().getCurrentMember().setNotifyNewMessage(newMessageCheckBox.isChecked());
        MyApplication.getInstance().getCurrentMember().setNotifyDiscussNearby(discussNearbyCheckBox.isChecked());
        MyApplication.getInstance().getCurrentMember().setNotifyProfileVisit(visitProfileCheckBox.isChecked());
        MyApplication.getInstance().getCurrentMember().setShowMyDistance(showDistanceHubCheckBox.isChecked());
        MyApplication.getInstance().getCurrentMember().setHideProfileToFree(hideProfileToFreeCheckBox.isChecked());
        MyApplication.getInstance().getCurrentMember().setShowOnlyPremiumProfiles(showOnlyPremiumCheckBox.isChecked());

        // Each flag is sent as "1" when checked and "0" otherwise. For example, with only
        // new-message checked, cfg_notif_newmessage is 1 and every other checkbox field is 0.
        String cfgNotifNewmessage = newMessageCheckBox.isChecked() ? "1" : "0";
        String cfgNotifDiscussnearby = discussNearbyCheckBox.isChecked() ? "1" : "0";
        String cfgNotifVisitprofile = visitProfileCheckBox.isChecked() ? "1" : "0";
        // Not tied to any checkbox: every post sends "1" for this field.
        String cfgShowMyProfile = "1";
        String cfgShowMyDistanceHub = showDistanceHubCheckBox.isChecked() ? "1" : "0";
        String cfgPremHideMyProfToFree = hideProfileToFreeCheckBox.isChecked() ? "1" : "0";
        String cfgPremShowMeOnlyPremiumProf = showOnlyPremiumCheckBox.isChecked() ? "1" : "0";

        // The whole form is sent on each toggle, not only the field that changed.
        RequestBody formBody = new FormEncodingBuilder()
                .add("cfg_notif_newmessage", cfgNotifNewmessage)
                .add("cfg_notif_discussnearby", cfgNotifDiscussnearby)
                .add("cfg_notif_visitprofile", cfgNotifVisitprofile)
                .add("cfg_show_my_profile", cfgShowMyProfile)
                .add("cfg_show_my_distance_hub", cfgShowMyDistanceHub)
                .add("cfg_prem_hide_my_prof_to_free", cfgPremHideMyProfToFree)
                .add("cfg_prem_show_me_only_premium_prof", cfgPremShowMeOnlyPremiumProf)
                .build();

        postSettings(formBody);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow enabled in onCreate) acts as back. Every item returns true, whether
        // handled or not.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Posts the form through ApiClient.updateSettings. The callback is built as an inner
     * ApiCallback of the same ApiClient instance, with the tag "postUpdateSettings".
     */
    private void postSettings(RequestBody payload) {
        ApiClient.getInstance(this).updateSettings(this, payload, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postUpdateSettings") {

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The saved toast appears only when the JSON field "error" is the string
                        // "false"; any other value shows nothing. A body without "error" makes
                        // getString throw JSONException, which is logged.
                        JSONObject json = new JSONObject(response.body().string());
                        String error = json.getString("error");
                        if ("false".equals(error)) {
                            MessageHelper.showAppToast(getResources().getString(R.string.message_saved));
                        }
                    } else {
                        // Non-2xx responses report the status code together with the callback's
                        // tag.
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path, since both catch blocks swallow their exceptions, so the
                // base callback's handling runs after the outcome is shown.
                super.onResponse(response);
            }
        });
    }
}
