/*
 * Installs the Android log sink each time an activity that extends this one starts, and logs a
 * ready line through it, so later Logger calls reach the Android log.
 */
package com.app.seduction.social.network.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.seduction.social.network.common.log.AndroidLogSink;
import com.app.seduction.social.network.common.log.Logger;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, not only on creation, so the sink is set again whenever the activity
        // comes back.
        initLogging();
    }

    /**
     * Set up targets to receive log data
     */
    public void initLogging() {

        // route log output to the Android log
        Logger.setSink(new AndroidLogSink());
        Logger.errorMessage("SampleActivityBase", "Ready");


    }
}
