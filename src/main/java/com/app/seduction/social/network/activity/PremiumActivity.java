/*
 * Starts the billing helper's setup in onCreate and records whether it succeeded. buyPremium
 * launches the purchase only after a successful setup, and otherwise reports why it cannot.
 * onActivityResult offers results to the helper first, and the helper delivers the outcome to
 * purchaseListener. A purchase whose payload matches the member's note is posted to the server,
 * which answers with the new level. Promo codes go in a separate request that only produces a
 * message. onDestroy disposes of the helper and clears it, and the callbacks check for that.
 */
package com.app.seduction.social.network.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.MessageHelper;
import com.google.android.buyinapp.util.IabHelper;
import com.google.android.buyinapp.util.IabResult;
import com.google.android.buyinapp.util.Purchase;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Shows whether the member is premium, offers the premium purchase through the billing helper and
 * checks a promo code with the server. The level changes only on the server's answer to a paid
 * purchase.
 */
public class PremiumActivity extends BaseActivity {
    /**
     * The product id passed to launchPurchaseFlow; the purchase's SKU is sent back to the server
     * with it.
     */
    static final String SKU_PREMIUM = "premium";
    /**
     * The request code that comes back through onActivityResult for the purchase flow.
     */
    static final int RC_PURCHASE = 10001;

    IabHelper billingHelper;
    // Message of the failed setup, shown when a purchase is asked for; null while setting up.
    String billingError;
    /**
     * Set only by a successful setup callback. It stays false both while setup is running and
     * after it fails.
     */
    boolean billingReady = false;
    private TextView statusText;
    private EditText promoField;

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.getInstance().restartIfNeeded(this, true)) {
            showStatus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        statusText = (TextView) findViewById(R.id.textPremiumStatus);
        promoField = (EditText) findViewById(R.id.editPromoCode);

        billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Null means onDestroy disposed the helper in the meantime.
                if (billingHelper == null) return;
                if (!result.isSuccess()) {
                    billingError = result.getMessage();
                    return;
                }
                billingReady = true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not consume, or any result once the helper is gone, go to the
        // default handling.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        // Clearing the field makes late setup and purchase callbacks return early instead of using
        // a disposed helper.
        billingHelper = null;
    }

    private void showStatus() {
        // Any level above 0 counts as premium, and premium members do not see the buy button.
        boolean premium = MyApplication.getInstance().getCurrentMember().getLevel() > 0;
        statusText.setText(premium ? R.string.premium_status_premium : R.string.premium_status_free);
        findViewById(R.id.buttonPremiumBuy).setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    /**
     * The status line keeps showing the error until showStatus runs again, either from onResume or
     * after a successful upgrade.
     */
    private void showError(String message) {
        Log.e("PremiumActivity", "Error: " + message);
        statusText.setText(message);
        MessageHelper.showToastIfNotEmpty(this, message);
    }

    public void buyPremium(View view) {
        if (!billingReady) {
            // While setup is still running, billingError is null, so the message carries an empty
            // detail.
            showError(getResources().getString(R.string.premium_billing_unavailable, billingError == null ? "" : billingError));
            return;
        }
        // The member's note is sent as the developer payload, and it is compared again when the
        // purchase returns.
        billingHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_PURCHASE, purchaseListener,
                MyApplication.getInstance().getCurrentMember().getNote());
    }

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (billingHelper == null) return;
            if (result.isFailure()) {
                showError(getResources().getString(R.string.premium_purchase_failed, result.getMessage()));
                return;
            }
            // As MainActivity checks it: the purchase must carry the member's payload.
            if (!purchase.getDeveloperPayload().equals(MyApplication.getInstance().getCurrentMember().getNote())) {
                showError(getResources().getString(R.string.premium_purchase_invalid));
                return;
            }
            // The form carries the note, the order id under "p2", the token and the SKU.
            RequestBody body = new FormEncodingBuilder().add("os", "1")
                    .add("payload", MyApplication.getInstance().getCurrentMember().getNote())
                    .add("p2", purchase.getOrderId())
                    .add("token", purchase.getToken())
                    .add("purchase", purchase.getSku())
                    .build();
            sendUpdatePremium(body);
        }
    };

    private void sendUpdatePremium(RequestBody formBody) {
        ApiClient.getInstance(this).updatePremium(this, formBody, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postUpdatePremium") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body().string());
                        String error = json.getString("error");
                        String message = json.getString("message");
                        // The reply must contain an integer "premium" even when error is set.
                        // Without it, getInt throws before any toast, and the exception is only
                        // logged.
                        final Integer premium = json.getInt("premium");
                        MessageHelper.showAppToast(message);
                        if ("false".equals(error)) {
                            // The level is changed and the views are redrawn on the main thread,
                            // because showStatus writes to views.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().getCurrentMember().setLevel(premium);
                                    showStatus();
                                }
                            });
                        }
                    } else {
                        MessageHelper.showHttpError(tag, response.code());
                    }
                } catch (JSONException e) {
                    Log.e("RestApi", "Cannot process JSON results", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The base callback runs after the reply is handled, whatever the outcome.
                super.onResponse(response);
            }
        });
    }

    public void sendPromoCode(View view) {
        // The code is trimmed, so a blank entry is refused here without sending a request.
        String code = promoField.getText().toString().trim();
        if (code.isEmpty()) {
            MessageHelper.showToast(this, getResources().getString(R.string.premium_promo_empty));
            return;
        }
        RequestBody body = new FormEncodingBuilder().add("code", code).build();
        ApiClient.getInstance(this).checkPromoCode(this, body, Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postPromoCodeCheck") {
            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body().string());
                        String error = json.getString("error");
                        String message = json.getString("message");
                        // An accepted code shows the server's message as is; a refused one wraps
                        // it in premium_promo_refused. Neither case changes the level or the
                        // status line.
                        if ("false".equals(error)) {
                            MessageHelper.showAppToast(message);
                        } else {
                            MessageHelper.showAppToast(getResources().getString(R.string.premium_promo_refused, message));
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
