package com.facebook.appevents;

import android.app.Application;

/** Stand-in for the Facebook SDK's AppEventsLogger: app events are not recorded. */
public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
