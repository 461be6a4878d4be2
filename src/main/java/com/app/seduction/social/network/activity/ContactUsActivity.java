/*
 * Runs the contact and account screen: it sends a typed message to the server, opens the legal
 * texts in dialogs, and lets the member delete their account or log out. sendMessage checks the
 * text field and hands the text to sendContactMessage, whose ApiClient callback parses the JSON
 * reply, clears the field through clearMessage and shows a toast. confirmDelete opens a yes/no
 * dialog whose shared listener, on yes, starts the delete request, wipes the stored registration
 * id, app version and user id, and logs out at once without waiting for the server's answer. Each
 * legal dialog shows a WebView with JavaScript turned off and a Close button.
 */
package com.app.seduction.social.network.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class ContactUsActivity extends BaseActivity {

    /**
     * Bound in onCreate; sendMessage and clearMessage both assume it is set.
     */
    private EditText messageField;

    /**
     * Attached to both the yes and the no button; only the positive button acts, and no lets the
     * dialog dismiss itself.
     */
    DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                // The request is asynchronous, so its result toast may arrive after the screen has
                // already gone to login.
                deleteMember();

                // Resets the stored registration id to empty and the app version and user id to 0
                // before logging out.
                AppPrefs.saveString(ContactUsActivity.this, "PREF_REG_ID_GCM", "");
                AppPrefs.saveInt(ContactUsActivity.this, "PREF_APP_VERSION", 0);
                AppPrefs.saveInt(ContactUsActivity.this, "PREF_APP_ID_USER", 0);

                // Passes null because navigateToLogOut never reads its view.
                navigateToLogOut(null);

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().restartIfNeeded(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Slides the new screen in from the left and the old one out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        messageField = findViewById(R.id.editTextContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so no item reaches the superclass; home acts as back.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
        }
        return true;
    }

    public void clearMessage() {
        // Called from the network callback in sendContactMessage; posting to the main looper keeps
        // the EditText change on the UI thread whatever thread the callback runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                messageField.setText("");
            }
        });
    }

    public void sendMessage(View view) {
        String message = messageField.getText().toString();

        // No trimming, so text of only spaces such as "  " passes and is sent.
        if (message.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.empty_message_error), Toast.LENGTH_LONG).show();
            return;
        }

        sendContactMessage(message);
    }

    public void licenceDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        WebView wv = new WebView(this);
        wv.loadUrl("https://www.vendor.example/v2/app_lic_en.html");
        // Each legal dialog turns JavaScript off and offers only a Close button.
        wv.getSettings().setJavaScriptEnabled(false);
        alertDialog.setView(wv);
        alertDialog.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void cguDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        WebView wv = new WebView(this);
        // French text when the app language is "fr", English for any other value, null included.
        if ("fr".equals(AppUtils.getLanguage()))
            wv.loadUrl("https://www.vendor.example/v2/app_cgu_fr.html");
        else
            wv.loadUrl("https://www.vendor.example/v2/app_cgu_en.html");
        wv.getSettings().setJavaScriptEnabled(false);
        alertDialog.setView(wv);

        alertDialog.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void legalsDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        WebView wv = new WebView(this);
        wv.loadUrl("https://www.vendor.example/v2/app_leg_fr.html");
        wv.getSettings().setJavaScriptEnabled(false);
        alertDialog.setView(wv);

        alertDialog.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void privacyDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        WebView wv = new WebView(this);
        wv.loadUrl("https://www.vendor.example/en/app-privacy-policy");
        wv.getSettings().setJavaScriptEnabled(false);
        alertDialog.setView(wv);

        alertDialog.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void ugDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        WebView wv = new WebView(this);
        // Same language choice as cguDialog: "fr" gives the French guide, everything else the
        // English one.
        if ("fr".equals(AppUtils.getLanguage()))
            wv.loadUrl("https://www.vendor.example/v2/app_ug_fr.html");
        else
            wv.loadUrl("https://www.vendor.example/v2/app_ug_en.html");
        wv.getSettings().setJavaScriptEnabled(false);
        alertDialog.setView(wv);

        alertDialog.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void confirmDelete(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.message_confirm_delete));
        builder.setPositiveButton(getResources().getString(R.string.message_yes),
                deleteConfirmListener);
        builder.setNegativeButton(getResources().getString(R.string.message_no),
                deleteConfirmListener);

        builder.create().show();
    }

    public void navigateToLogOut(View view) {
        MyApplication.getInstance().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from login cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    private void sendContactMessage(String message) {
        // The tag "postContactUs" is the one that showHttpError receives through this.tag.
        ApiClient.getInstance(this).contactUs(this, message, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postContactUs") {
            @Override
            public void onResponse(Response rawResponse) {

                try {
                    if (rawResponse.isSuccessful()) {
                        String responseString = rawResponse.body().string();
                        JSONObject jsonResponse = new JSONObject(responseString);
                        // getString throws JSONException when either key is missing, which skips
                        // clearMessage and the toast and only logs.
                        String error = jsonResponse.getString("error");
                        String message = jsonResponse.getString("message");
                        // The field is cleared for any successful HTTP reply whose JSON parses,
                        // even one reporting an error.
                        clearMessage();
                        // error arrives as a string, so only the exact text "false" counts as
                        // success; any other value shows the server's message.
                        if ("false".equals(error)) {
                            MessageHelper.showAppToast(getResources().getString(R.string.message_ws_NEW_MSG_OK));

                        } else {
                            MessageHelper.showAppToast(message);
                        }
                    } else {
                        // Non-2xx replies show an HTTP error keyed by the status code and leave
                        // the typed text in place.
                        MessageHelper.showHttpError(this.tag, rawResponse.code());
                    }

                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every path, because all exceptions are caught above.
                super.onResponse(rawResponse);
            }
        });
    }


    private void deleteMember() {
        // The request sends no member id of its own; the callback tag is "postDeleteMember".
        ApiClient.getInstance(this).deleteMember(this, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postDeleteMember") {
            @Override
            public void onResponse(Response rawResponse) {

                try {
                    if (rawResponse.isSuccessful()) {
                        // Any 2xx status counts as deleted; the body is not read.
                        MessageHelper.showAppToast(getResources().getString(R.string.message_delete_member));
                    } else {
                        MessageHelper.showHttpError(this.tag, rawResponse.code());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onResponse(rawResponse);
            }
        });
    }
}
