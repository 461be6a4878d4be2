/*
 * Contract for a log destination that receives priority, tag, message and optional throwable.
 */
package com.app.seduction.social.network.common.log;

public interface LogSink {
    void write(int priority, String tag, String msg, Throwable error);
}
