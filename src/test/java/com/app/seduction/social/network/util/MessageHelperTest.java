/*
 * Checks that MessageHelper swaps known server codes for the app's own texts and passes unknown
 * ones through unchanged. Notification codes are compared as returned strings, while status and
 * HTTP errors are read back from the latest toast after the main looper runs. Expected texts come
 * from the app's resources through text(), so they follow the string resources rather than fixed
 * wording, except for the HTTP error lines.
 */
package com.app.seduction.social.network.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Server codes turned into the texts the user reads. */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {
    private static String text(int id) {
        return MyApplication.getInstance().getString(id);
    }

    /**
     * Toasts show only once the main looper runs, so it is idled first; if no new toast was shown
     * this returns the previous one's text.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void notificationCodesBecomeTextAndUnknownOnesStay() {
        assertEquals(text(R.string.message_ws_NOTIF_NEW_MESSAGE), MessageHelper.getNotificationText("NOTIF_NEW_MESSAGE"));
        assertEquals(text(R.string.message_ws_NOTIF_ADD_HUB), MessageHelper.getNotificationText("NOTIF_ADD_HUB"));
        assertEquals(text(R.string.message_ws_NOTIF_VISIT_PROFILE), MessageHelper.getNotificationText("NOTIF_VISIT_PROFILE"));
        assertEquals(text(R.string.message_ws_WELCOME_MESSAGE), MessageHelper.getNotificationText("WELCOME_MESSAGE"));
        // Text that is not a known code is returned as it stands, and the empty string stays
        // empty.
        assertEquals("Meet me at 8", MessageHelper.getNotificationText("Meet me at 8"));
        assertEquals("", MessageHelper.getNotificationText(""));
    }

    @Test
    public void statusCodesToastTheirTextAndUnknownCodesAsSent() {
        MessageHelper.showNewMessageStatus("NEW_MSG_LIMIT_DAY");
        assertEquals(text(R.string.message_ws_NEW_MSG_LIMIT_DAY), toast());
        MessageHelper.showUserStatus("USER_FAIL_ACTION");
        assertEquals(text(R.string.message_ws_USER_FAIL_ACTION), toast());
        MessageHelper.showUserStatus("USERPERSO_NO_EMAIL_VALIDATED");
        assertEquals(text(R.string.message_ws_USERPERSO_NO_EMAIL_VALIDATED), toast());
        MessageHelper.showSignalFakeStatus("SIGNAL_FAKE_SUCCESS");
        assertEquals(text(R.string.message_ws_SIGNAL_FAKE_SUCCESS), toast());
        MessageHelper.showUploadMessage(MyApplication.getInstance(), "UPLOAD_SUCESS");
        assertEquals(text(R.string.message_ws_UPLOAD_SUCESS), toast());
        // An unknown status code is toasted as it was sent.
        MessageHelper.showUserStatus("VERSION_EXPIRED");
        assertEquals("VERSION_EXPIRED", toast());
        // Count taken here so the next two calls can be shown to add no toast: an empty code, and
        // a null context.
        int shown = ShadowToast.shownToastCount();
        MessageHelper.showUserStatus("");
        MessageHelper.showToast(null, "x");
        toast();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void httpErrorsNameTheCause() {
        MessageHelper.showHttpError("login", 500);
        assertEquals("SOCIALNET login Error Something went wrong at server end. Incorrect authentification. Try to reLogin", toast());
        MessageHelper.showHttpError("login", 404);
        assertEquals("SOCIALNET login Error Requested resource not found", toast());
        // Status 0 falls under a failed request rather than a server answer.
        MessageHelper.showHttpError("login", 0);
        assertEquals("SOCIALNET login Error Failure on request", toast());
        MessageHelper.showHttpError("login", 503);
        // Any other status gives the generic text; only its start is checked, and it carries two
        // spaces before Unexpected.
        assertTrue(toast().startsWith("SOCIALNET login Error  Unexpected Error"));
    }
}
