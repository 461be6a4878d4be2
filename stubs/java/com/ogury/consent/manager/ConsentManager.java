package com.ogury.consent.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Ogury's ConsentManager: every request is answered at once, on the main looper, with a refusal. */
public class ConsentManager {

    public enum Answer { REFUSAL }

    public static void ask(Context context, String assetKey, ConsentListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(Answer.REFUSAL));
    }
}
