/*
 * Writes each record to the Android system log, using an empty message when msg is null and
 * appending the throwable's stack trace on a new line.
 */
package com.app.seduction.social.network.common.log;

import android.util.Log;

public class AndroidLogSink implements LogSink {
    private LogSink next;

    @Override
    public void write(int priority, String tag, String msg, Throwable error) {
        String myMsg = (msg == null) ? "" : msg;
        if (error != null) {
            myMsg = myMsg + "\n" + Log.getStackTraceString(error);
        }
        Log.println(priority, tag, myMsg);
        if (next != null) {
            next.write(priority, tag, msg, error);
        }
    }
}
