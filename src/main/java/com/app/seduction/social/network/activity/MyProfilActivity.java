/*
 * Shows the signed-in member's profile, kept in MyApplication, and sends changes to it through
 * ApiClient. The edit handlers open dialogs, and their values come back to onIdResult or
 * onDetailResult by request code. A profile field is first written into the shared member object;
 * postProfile then sends the full form and redraws. A password change is encrypted and goes to
 * postPassword instead. Every server reply passes through handleAnswer, and its boolean decides
 * whether the next step runs, such as saving the password or logging out after deactivation.
 */
package com.app.seduction.social.network.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.fragments.ResultCallback;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Encryptor;
import com.app.seduction.social.network.util.IdListParser;
import com.app.seduction.social.network.util.MessageHelper;
import com.app.seduction.social.network.view.EditStatusDialog;
import com.app.seduction.social.network.view.EditWeightDialog;
import com.app.seduction.social.network.view.HeightDialogFragment;
import com.app.seduction.social.network.view.InterestsDialogFragment;
import com.app.seduction.social.network.view.LanguagesDialogFragment;
import com.app.seduction.social.network.view.PasswordModifyDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * The current member's own profile. Each editable item opens its dialog, which hands the value
 * back through ResultCallback; the member is updated and the whole profile is posted again.
 */
public class MyProfilActivity extends BaseActivity implements ResultCallback {

    @Override
    protected void onResume() {
        // showProfile runs only when restartIfNeeded returns true; otherwise the views are left as
        // they are.
        super.onResume();
        // Also shows the picture again after UploadPictureActivity has stored a new one.
        if (MyApplication.getInstance().restartIfNeeded(this, true)) {
            showProfile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profil);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // An empty title leaves only the up arrow in the action bar.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, so none reaches the superclass; only home does
        // anything.
        return true;
    }

    /**
     * Called from network callbacks as well as onResume, so the views are set on the UI thread.
     */
    private void showProfile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The member is read when the runnable runs, so the view shows edits made just
                // before showProfile was called. With no member, nothing is drawn and the views
                // keep their previous content.
                UserProfile member = MyApplication.getInstance().getCurrentMember();
                if (member == null) {
                    return;
                }
                String unspecified = getResources().getString(R.string.hint_unspecified);
                ImageView picture = (ImageView) findViewById(R.id.imageMyProfil);
                // An empty URL shows the placeholder directly. Otherwise Picasso shows it while
                // the image loads and again if loading fails.
                if (!member.getOriginalImageUrl().isEmpty()) {
                    Picasso.with(MyProfilActivity.this).load(member.getOriginalImageUrl())
                            .placeholder(R.drawable.profile_holder)
                            .error(R.drawable.profile_holder)
                            .into(picture);
                } else {
                    picture.setImageResource(R.drawable.profile_holder);
                }
                ((TextView) findViewById(R.id.textMyProfilName)).setText(member.getName());
                ((TextView) findViewById(R.id.textMyProfilTitle)).setText(AppUtils.orDefault(member.getTitle(), getResources().getString(R.string.hint_job)));
                // getAge gives -1 for a missing birthday. Only ages from 0 to 150 are shown; a
                // future birth date gives a negative age and shows the unspecified hint.
                int age = AppUtils.getAge(member.getBirthday());
                ((TextView) findViewById(R.id.textMyProfilAge)).setText(age < 0 || age > 150 ? unspecified : getResources().getString(R.string.myprofil_age_years, age));
                String[] statusItems = getResources().getStringArray(R.array.itemsStatus);
                // Categories are 1-based: category 1 shows the first entry of itemsStatus, and 0
                // or anything past the array length shows the unspecified hint.
                int status = member.getCategory();
                ((TextView) findViewById(R.id.textMyProfilStatus)).setText(status >= 1 && status <= statusItems.length ? statusItems[status - 1] : unspecified);
                ((TextView) findViewById(R.id.textMyProfilLangs)).setText(AppUtils.orDefault(IdListParser.parseLanguages(MyApplication.getInstance(), member.getLanguages()), unspecified));
                ((TextView) findViewById(R.id.textMyProfilInterests)).setText(AppUtils.orDefault(IdListParser.parseInterests(MyApplication.getInstance(), member.getInterests()), unspecified));
                ((TextView) findViewById(R.id.textMyProfilHeight)).setText(member.getHeight() == 0 ? unspecified : member.getHeight() + " CM");
                ((TextView) findViewById(R.id.textMyProfilWeight)).setText(member.getWeight() == 0 ? unspecified : member.getWeight() + " KG");
            }
        });
    }

    private void showDialog(DialogFragment dialog, String tag) {
        // The tag names the dialog inside the support fragment manager.
        dialog.show(getSupportFragmentManager(), tag);
    }

    public void editStatus(View view) {
        showDialog(new EditStatusDialog(), "fragment_edit_status");
    }

    public void editLanguages(View view) {
        showDialog(new LanguagesDialogFragment(), "fragment_edit_langs");
    }

    public void editInterests(View view) {
        showDialog(new InterestsDialogFragment(), "fragment_edit_interests");
    }

    public void editHeight(View view) {
        showDialog(new HeightDialogFragment(), "fragment_edit_height");
    }

    public void editWeight(View view) {
        showDialog(new EditWeightDialog(), "fragment_edit_weight");
    }

    public void modifyPassword(View view) {
        showDialog(new PasswordModifyDialog(), "fragment_password_modify");
    }

    public void changePicture(View view) {
        startActivity(new Intent(this, UploadPictureActivity.class));
    }

    public void confirmDeactivate(View view) {
        // One listener serves both buttons. Only the positive button posts the deactivation; the
        // negative one just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    postDeactivate();
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.myprofil_confirm_deactivate))
                .setPositiveButton(getResources().getString(R.string.message_yes), listener)
                .setNegativeButton(getResources().getString(R.string.message_no), listener)
                .show();
    }

    // Callbacks from the dialogs: status 4, height 7 and weight 8 come as ids
    @Override
    public void onIdResult(int requestCode, Integer value) {
        // The member is changed in place, and it is the same object that showProfile and
        // postProfile read.
        UserProfile member = MyApplication.getInstance().getCurrentMember();
        if (requestCode == 4) {
            // The category is stored as received, with no range check; showProfile turns
            // out-of-range values into the unspecified hint.
            member.setCategory(value);
        } else if (requestCode == 7 && value > 0) {
            // The seek bar gives 0 when none is stored and it was not moved: nothing is sent.
            member.setHeight(value);
        } else if (requestCode == 8 && value > 0) {
            member.setWeight(value);
        } else {
            // Unknown codes, or a height or weight of 0 or below, change nothing and post nothing.
            return;
        }
        postProfile();
    }

    @Override
    public void onNameResult(int requestCode, String value) {
    }

    // Interests 2 and languages 3 come as ids such as "0;2;"; the password 6 as old and new
    @Override
    public void onDetailResult(int requestCode, String value, String value2, String value3) {
        if (requestCode == 2) {
            MyApplication.getInstance().getCurrentMember().setInterests(value);
            postProfile();
        } else if (requestCode == 3) {
            MyApplication.getInstance().getCurrentMember().setLanguages(value);
            postProfile();
        } else if (requestCode == 6) {
            // Both the old and the new password are sent only in encrypted form.
            postPassword(encrypt(value), encrypt(value2));
        }
    }

    private String encrypt(String password) {
        // If encryption throws, the returned value is "-" and it is sent as is.
        String encryptedPassword = "-";
        try {
            Encryptor encryptor = new Encryptor();
            encryptedPassword = Encryptor.encode(encryptor.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedPassword;
    }

    /**
     * Every save posts all the editable fields, as the member now holds them, then shows them.
     */
    private void postProfile() {
        UserProfile member = MyApplication.getInstance().getCurrentMember();
        // Each field is sent as text; the languages go under the key "lang2".
        RequestBody body = new FormEncodingBuilder()
                .add("category", String.valueOf(member.getCategory()))
                .add("lang2", String.valueOf(member.getLanguages()))
                .add("interests", String.valueOf(member.getInterests()))
                .add("height", String.valueOf(member.getHeight()))
                .add("weight", String.valueOf(member.getWeight()))
                .build();
        // The views show the local values before the server answers. They are not redrawn from the
        // server if it refuses.
        showProfile();
        ApiClient.getInstance(this).updateProfile(this, body, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postUpdateProfil") {
            @Override
            public void onResponse(Response response) {
                // handleAnswer consumes the response body before the base callback runs.
                handleAnswer(this.tag, response, true);
                super.onResponse(response);
            }
        });
    }

    private void postPassword(String oldPassword, final String newPassword) {
        // Both values are already encrypted by encrypt.
        RequestBody body = new FormEncodingBuilder()
                .add("old_password", oldPassword)
                .add("new_password", newPassword)
                .build();
        ApiClient.getInstance(this).modifyPassword(this, body, newPassword, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postModifyPassword") {
            @Override
            public void onResponse(Response response) {
                // The preference changes only when the server reports success. What is stored is
                // the encrypted new password.
                if (handleAnswer(this.tag, response, true)) {
                    // The saved session logs in again with the new password.
                    AppPrefs.saveString(MyProfilActivity.this, "PREF_LOGGED_WS_PWD", newPassword);
                }
                super.onResponse(response);
            }
        });
    }

    private void postDeactivate() {
        ApiClient.getInstance(this).deactivateMember(this, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postDeactivateMember") {
            @Override
            public void onResponse(Response response) {
                // With showSavedMessage false, a successful deactivation shows the server's own
                // message.
                if (handleAnswer(this.tag, response, false)) {
                    // Logging out and starting an activity run on the UI thread, because this
                    // reply may arrive off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.getInstance().logout();
                            Intent intent = new Intent(MyProfilActivity.this, LoginActivity.class);
                            // The login screen starts in a fresh, cleared task, so going back
                            // cannot return to this profile.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                super.onResponse(response);
            }
        });
    }

    /**
     * Reads "error" and "message". Returns true when "error" is "false"; shows the saved message
     * then if showSavedMessage is true, and the server's message in every other case.
     */
    private boolean handleAnswer(String tag, Response response, boolean showSavedMessage) {
        try {
            // A non-2xx status shows the HTTP error for this tag and code, and the body is not
            // read.
            if (response.isSuccessful()) {
                // The body can be read only once, so it is parsed here and nowhere else.
                JSONObject json = new JSONObject(response.body().string());
                // A missing key throws JSONException, which is logged and gives false. Android's
                // getString also turns a JSON boolean false into "false".
                String error = json.getString("error");
                String message = json.getString("message");
                // Only the exact text "false" counts as success; for example, "0" or "no" shows
                // the message and returns false.
                if ("false".equals(error)) {
                    MessageHelper.showAppToast(showSavedMessage ? getResources().getString(R.string.message_saved) : message);
                    return true;
                }
                MessageHelper.showAppToast(message);
            } else {
                MessageHelper.showHttpError(tag, response.code());
            }
        } catch (JSONException e) {
            Log.e("RestApi", "Cannot process JSON results", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path other than success returns false, so the callers skip their follow-up steps.
        return false;
    }
}
