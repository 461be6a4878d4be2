/*
 * Static logging front end that holds one shared LogSink. Each print call is forwarded to it, and
 * records are silently dropped until setSink installs a sink. The error helpers fix the priority
 * at Log.ERROR.
 */
package com.app.seduction.social.network.common.log;

import android.util.Log;

public class Logger {
    private static LogSink sink;

    public static void setSink(LogSink sink) {
        Logger.sink = sink;
    }

    public static void print(int priority, String tag, String msg, Throwable error) {
        if (sink != null) {
            sink.write(priority, tag, msg, error);
        }
    }

    public static void error(String tag, String msg, Throwable error) {
        print(Log.ERROR, tag, msg, error);
    }

    public static void errorMessage(String tag, String msg) {
        error(tag, msg, null);
    }
}
