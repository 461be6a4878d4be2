/*
 * Interprets the server reply to posting a nearby message. A successful body must contain "error"
 * and "message" keys. An "error" of "false" means the message was posted: a confirmation toast is
 * shown and the input is cleared. Any other value shows the server's message, after opening
 * PremiumActivity when that message is NEW_MSG_LIMIT_DAY. super.onResponse runs at the end of each
 * path.
 */
package com.app.seduction.social.network.fragments;

import android.content.Intent;
import android.util.Log;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.PremiumActivity;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Handles the reply to posting a nearby message. It re-enables sending through onSendFinished
 * after a successful, rejected, failed or unparsable reply.
 */
class PostMessageCallback extends ApiClient.ApiCallback {
        /**
         * Used for string resources, for the activity that starts PremiumActivity, and to call
         * onSendFinished.
         */
        final DiscussNearbyFragment fragment;

        PostMessageCallback(DiscussNearbyFragment fragment, ApiClient apiClient, String tag) {
            apiClient.super(tag); // set request tag
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Response response) {
            try {
                if (response.isSuccessful()) {

                    String json = response.body().string();
                    JSONObject root = new JSONObject(json);
                    // Both keys are required: a missing one throws JSONException, which the catch
                    // handles by keeping the text. getString also turns a JSON boolean false into
                    // "false".
                    String errAnswer = root.getString("error");
                    String msgAnswer = root.getString("message");

                    if ("false".equals(errAnswer)) {
                        // Message sent successfully
                        MessageHelper.showAppToast(fragment.getResources().getString(R.string.message_posted_nearby));

                        // Clear input box
                        fragment.onSendFinished(true);
                    } else {


                        // The daily-limit reply opens the premium screen first and then shows the
                        // status message; the typed text is kept.
                        if ("NEW_MSG_LIMIT_DAY".equals(msgAnswer)) {
                            Intent intent = new Intent(fragment.getActivity(), PremiumActivity.class);
                                fragment.getActivity().startActivity(intent);
                        }
                        // Show the error message returned by the server
                        MessageHelper.showNewMessageStatus(msgAnswer);
                        fragment.onSendFinished(false);
                    }


                } else {
                    // Non-success HTTP code: the request tag labels the error and the text is
                    // kept.
                    MessageHelper.showHttpError(tag, response.code());
                    fragment.onSendFinished(false);
                }
            } catch (JSONException exJson) {
                // Error message to track server JSON response structure problem
                Log.e("RestApi", "Cannot process JSON results", exJson);
                exJson.printStackTrace();
                fragment.onSendFinished(false);
            } catch (Exception e) {
                Log.e("RestApi", "Generic exception", e);
                e.printStackTrace();
                fragment.onSendFinished(false);
            }

            // Runs after every outcome handled above.
            super.onResponse(response);
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // A transport failure never reaches onResponse, so the send button is re-enabled here
            // too, after the base handling.
            super.onFailure(request, e);
            fragment.onSendFinished(false);
        }
    }
