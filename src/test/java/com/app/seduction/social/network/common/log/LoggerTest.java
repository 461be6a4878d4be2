/*
 * Checks that an error sent through Logger with an AndroidLogSink reaches the device log that
 * Robolectric captures, under its tag, at error level, with the exception's stack trace after the
 * message.
 */
package com.app.seduction.social.network.common.log;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void errorsReachTheDeviceLogAtErrorLevelWithTheirStackTrace() {
        Logger.setSink(new AndroidLogSink());
        Logger.error("Upload", "failed", new IllegalStateException("disk full"));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Upload").get(0);
        assertEquals(Log.ERROR, item.type);
        // The message comes first, then a newline, then the throwable's own first line with class
        // and text.
        assertTrue(item.msg, item.msg.startsWith("failed\njava.lang.IllegalStateException: disk full"));
    }
}
