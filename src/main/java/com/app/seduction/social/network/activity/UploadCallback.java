/*
 * Handles the reply to the image upload. When a successful reply has error "false", both image
 * URLs are saved on the current member, the server message is shown and the upload screen closes.
 * Any other outcome, whether a refusal, an HTTP error, unreadable JSON or a network failure, calls
 * uploadFailed so the send button shows again.
 */
package com.app.seduction.social.network.activity;

import android.util.Log;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Handles the upload_image reply. It expects a JSON object with string fields error, message,
 * imageurl and imageurl2. A refusal, a failed request or a reply it cannot read is logged or
 * shown, and the upload screen shows send again.
 */
class UploadCallback extends ApiClient.ApiCallback {
    private final UploadPictureActivity activity;

    UploadCallback(UploadPictureActivity activity, ApiClient apiClient, String tag) {
        // apiClient.super(tag) is the qualified superclass call that is needed because ApiCallback
        // is an inner class of ApiClient.
        apiClient.super(tag);
        this.activity = activity;
    }

    @Override
    public void onResponse(Response response) {
        try {
            if (response.isSuccessful()) {
                // body().string() reads the whole body into memory, and it can only be read once.
                String responseString = response.body().string();
                // String to JsonObject
                JSONObject jsonObject = new JSONObject(responseString);
                // JsonObject to std values
                String error = jsonObject.getString("error");
                String message = jsonObject.getString("message");
                String urlImageProfil = jsonObject.getString("imageurl");
                String urlImageProfilOrigine = jsonObject
                        .getString("imageurl2");
                // treatment
                if ("false".equals(error)) {
                    MyApplication.getInstance().getCurrentMember().setProfileImageUrl(urlImageProfil);
                    MyApplication.getInstance().getCurrentMember().setOriginalImageUrl(urlImageProfilOrigine);
                    MessageHelper.showUploadMessage(MyApplication.getInstance(), message);
                    activity.close();
                } else {
                    MessageHelper.showUploadMessage(MyApplication.getInstance(), message);
                    activity.uploadFailed();
                }
            } else {
                MessageHelper.showHttpError(tag, response.code());
                activity.uploadFailed();
            }
        } catch (JSONException ex) {
            Log.e("RestApi", "Cannot process JSON results", ex);
            activity.uploadFailed();
        } catch (Exception ex) {
            // Any other exception also ends in uploadFailed, so the screen never stays with send
            // hidden.
            ex.printStackTrace();
            activity.uploadFailed();
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // super.onFailure dismisses the shared progress dialog and reports an HTTP error with code
        // 0 before send shows again.
        super.onFailure(request, e);
        activity.uploadFailed();
    }
}
