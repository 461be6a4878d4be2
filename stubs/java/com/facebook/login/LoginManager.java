package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: signs in, on the main looper, with the account in
 * the system properties fb.email, fb.name and fb.id (fb.id defaults to a number derived from the
 * email); with none of them set the sign-in is cancelled.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String email = System.getProperty("fb.email");
        final String name = System.getProperty("fb.name");
        String id = System.getProperty("fb.id");
        final String userId = id != null ? id : Integer.toString(Math.abs(String.valueOf(email).hashCode()));
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (email == null && name == null && id == null) {
                target.onCancel();
                return;
            }
            Profile.setCurrentProfile(new Profile(userId, name));
            target.onSuccess(new LoginResult(new AccessToken("fb-token-" + userId, userId, name, email)));
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
