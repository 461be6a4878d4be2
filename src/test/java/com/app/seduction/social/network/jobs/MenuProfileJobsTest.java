/*
 * Exercises the signed-in member's ribbon menu, the profile screen and its dialogs, a password
 * change with deactivation, and a picture upload. Helpers open each dialog from its profile row,
 * find it by fragment tag, act on its list, seek bar or fields, and press its save button, idling
 * briefly so the dialog and the server answer can land. awaitServer polls the test server's record
 * until a field holds the expected value, so each edit is checked both on screen and on the
 * server.
 */
package com.app.seduction.social.network.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.ContactUsActivity;
import com.app.seduction.social.network.activity.LoginActivity;
import com.app.seduction.social.network.activity.MainActivity;
import com.app.seduction.social.network.activity.MyBanActivity;
import com.app.seduction.social.network.activity.MyHubActivity;
import com.app.seduction.social.network.activity.MyProfilActivity;
import com.app.seduction.social.network.activity.PremiumActivity;
import com.app.seduction.social.network.activity.SettingsActivity;
import com.app.seduction.social.network.activity.UploadPictureActivity;
import com.app.seduction.social.network.util.Encryptor;
import com.darvds.ribbonmenu.RibbonMenuView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ribbon menu, my profile and its dialogs, and the profile picture upload. */
public class MenuProfileJobsTest extends AppTestBase {

    @Test
    public void ribbonShowsMemberAndOpensEachScreen() throws Exception {
        MainActivity main = signIn(newMember("Ribbon", 1));
        RibbonMenuView ribbon = main.findViewById(R.id.ribbonMenuView1);
        assertFalse(ribbon.isMenuVisible());
        // The home action item opens the ribbon, which shows the member's pseudo and a profile
        // image.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(ribbon.isMenuVisible());
        assertEquals("Ribbon", ribbon.textViewPseudo.getText().toString());
        assertNotNull(ribbon.imageProfil.getBackground());
        String[] items = {"My profile", "Hub", "Ban list", "Premium", "Settings", "Contact"};
        Class<?>[] screens = {MyProfilActivity.class, MyHubActivity.class, MyBanActivity.class, PremiumActivity.class,
                SettingsActivity.class, ContactUsActivity.class};
        // Once a screen is closed the ribbon may be hidden, so the menu key reopens it. Each item
        // hides the menu and opens its screen, and finishing that screen returns to the same
        // MainActivity.
        for (int i = 0; i < items.length; i++) {
            if (!ribbon.isMenuVisible()) {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            }
            find(ribbon, items[i]).performClick();
            assertFalse(ribbon.isMenuVisible());
            Activity screen = host.runUntil((Class<? extends Activity>) screens[i], 10000);
            assertTrue(items[i], screens[i].isInstance(screen));
            screen.finish();
            assertTrue(host.runUntil(MainActivity.class, 5000) == main);
        }
    }

    @Test
    public void profileEditsReachScreenAndServer() throws Exception {
        String email = newMember("Profil", 1);
        MyProfilActivity profil = openProfile(email);
        assertEquals("Profil", text(profil, R.id.textMyProfilName));
        String[] status = profil.getResources().getStringArray(R.array.itemsStatus);
        assertEquals(status[0], text(profil, R.id.textMyProfilStatus));

        // Picking row 2 of the status list stores category 3, one more than the row, and shows the
        // third status text.
        ListView list = pickList(profil, R.id.rowMyProfilStatus, "fragment_edit_status");
        list.performItemClick(list.getChildAt(2), 2, 2);
        save(profil, "fragment_edit_status");
        awaitServer(email, "category", "3");
        assertEquals(status[2], text(profil, R.id.textMyProfilStatus));

        // Rows 1 and 2 of the languages give lang2 as the semicolon-ended list 1;2; and the label
        // French, Spanish.
        list = pickList(profil, R.id.rowMyProfilLangs, "fragment_edit_langs");
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        save(profil, "fragment_edit_langs");
        awaitServer(email, "lang2", "1;2;");
        assertEquals("French, Spanish", text(profil, R.id.textMyProfilLangs));

        list = pickList(profil, R.id.rowMyProfilInterests, "fragment_edit_interests");
        // Four interest rows are clicked, yet only rows 0 to 2 end up stored and shown.
        for (int i = 0; i < 4; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        save(profil, "fragment_edit_interests");
        awaitServer(email, "interests", "0;1;2;");
        assertEquals("Travel, Music, Sport", text(profil, R.id.textMyProfilInterests));

        // Seek bar progress 25 saves a height of 170 and progress 15 a weight of 70. The labels
        // add CM and KG.
        seek(profil, R.id.rowMyProfilHeight, "fragment_edit_height", 25);
        awaitServer(email, "height", "170");
        assertEquals("170 CM", text(profil, R.id.textMyProfilHeight));
        seek(profil, R.id.rowMyProfilWeight, "fragment_edit_weight", 15);
        awaitServer(email, "weight", "70");
        assertEquals("70 KG", text(profil, R.id.textMyProfilWeight));
        // Saving the weight leaves the stored height as it was.
        assertEquals("170", server.member(email).get("height"));
    }

    @Test
    public void passwordChangeThenDeactivateThenLogInWithNewPassword() throws Exception {
        String email = newMember("Pwd", 2);
        MyProfilActivity profil = openProfile(email);
        // The stored password from before any change lets the refused attempt be shown to change
        // nothing.
        String before = server.member(email).get("password");
        // too short, then not confirmed: the dialog stays and nothing is sent
        password(profil, PASSWORD, "abcd", "abcd");
        assertEquals(profil.getString(R.string.length_password_error), ShadowToast.getTextOfLatestToast());
        password(profil, PASSWORD, "newpass1", "newpass2");
        assertEquals(profil.getString(R.string.confirm_password_error), ShadowToast.getTextOfLatestToast());
        // a wrong old password is refused by the server
        password(profil, "wrongold", "newpass1", "newpass1");
        // The server's refusal reaches the person as a toast with its raw code.
        waitFor(() -> "USER_FAIL_ACTION".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("USER_FAIL_ACTION", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.member(email).get("password"));
        password(profil, PASSWORD, "newpass1", "newpass1");
        // The stored password becomes the encrypted and encoded form of the new one.
        awaitServer(email, "password", Encryptor.encode(new Encryptor().encrypt("newpass1")));

        // Confirming deactivation sets status 0 and returns to the login screen. Signing in again
        // with the new password sets status back to 1.
        tap(profil, R.id.buttonMyProfilDeactivate);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitServer(email, "status", "0");
        LoginActivity login = (LoginActivity) host.runUntil(LoginActivity.class, 10000);
        tap(login, R.id.widgetButtonTextLogin);
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("newpass1");
        tap(login, R.id.widgetButtonTextLogin2);
        assertTrue(host.runUntil(MainActivity.class, 20000) instanceof MainActivity);
        assertEquals("1", server.member(email).get("status"));
    }

    @Test
    public void uploadPictureShrinksSendsAndShowsIt() throws Exception {
        String email = newMember("Picture", 1);
        MyProfilActivity profil = openProfile(email);
        tap(profil, R.id.buttonMyProfilPicture);
        UploadPictureActivity upload = (UploadPictureActivity) host.runUntil(UploadPictureActivity.class, 10000);
        // The send button stays hidden until a picture has loaded.
        assertEquals(View.GONE, upload.findViewById(R.id.send).getVisibility());
        tap(upload, R.id.select);
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The picker is wrapped in a chooser, and the GET_CONTENT intent travels in its
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a picked file that can't be opened changes nothing
        File gone = new File(upload.getCacheDir(), "removed.png");
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(View.GONE, upload.findViewById(R.id.send).getVisibility());
        File image = new File(upload.getCacheDir(), "picked.png");
        // A 1200 by 600 PNG of one color is written to the cache as the picked image.
        Bitmap big = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        big.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(image)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.send).getVisibility());
        tap(upload, R.id.send);
        assertTrue(host.runUntil(MyProfilActivity.class, 10000) == profil);
        Map<String, String> m = server.member(email);
        // The server keeps a .jpg picture, and upload.jpg in the cache is 300 by 150: the width
        // was cut from 1200 to 300 and the 2:1 ratio kept.
        assertTrue(m.get("urlPicture1").endsWith(".jpg"));
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        android.graphics.BitmapFactory.decodeFile(new File(upload.getCacheDir(), "upload.jpg").getPath(), o);
        assertEquals(300, o.outWidth);
        assertEquals(150, o.outHeight);
        // The new picture shows on the profile and, after going back, in the ribbon, each checked
        // by its bitmap width.
        waitFor(() -> width(profil.findViewById(R.id.imageMyProfil)) == 300);
        assertEquals(300, width(profil.findViewById(R.id.imageMyProfil)));
        profil.finish();
        MainActivity main = (MainActivity) host.runUntil(MainActivity.class, 5000);
        RibbonMenuView ribbon = main.findViewById(R.id.ribbonMenuView1);
        waitFor(() -> width(ribbon.imageProfil) == 300);
        assertEquals(300, width(ribbon.imageProfil));
    }

    /**
     * Gives the bitmap width of an ImageView's drawable, or -1 when it is not a BitmapDrawable, so
     * waits keep polling until the bitmap is set.
     */
    private static int width(View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /**
     * Signs in, opens the ribbon and taps My profile, then returns the profile screen once it is
     * in front.
     */
    private MyProfilActivity openProfile(String email) {
        MainActivity main = signIn(email);
        shadowOf(main).clickMenuItem(android.R.id.home);
        find(main.findViewById(R.id.ribbonMenuView1), "My profile").performClick();
        return (MyProfilActivity) host.runUntil(MyProfilActivity.class, 10000);
    }

    /**
     * Taps a profile row, idles so the dialog fragment is added, then returns that dialog's list,
     * found through its tag.
     */
    private ListView pickList(MyProfilActivity profil, int row, String tag) {
        tap(profil, row);
        idle(100);
        DialogFragment dialog = (DialogFragment) profil.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getView().findViewById(R.id.list1);
    }

    /**
     * Presses the save button of the dialog with this tag and idles so the change can be applied.
     */
    private void save(MyProfilActivity profil, String tag) {
        DialogFragment dialog = (DialogFragment) profil.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.saveForm).performClick();
        idle(100);
    }

    /**
     * Opens the row's dialog, sets the seek bar to the given progress and saves through the same
     * dialog tag.
     */
    private void seek(MyProfilActivity profil, int row, String tag, int progress) {
        tap(profil, row);
        idle(100);
        DialogFragment dialog = (DialogFragment) profil.getSupportFragmentManager().findFragmentByTag(tag);
        ((SeekBar) dialog.getView().findViewById(R.id.seek1)).setProgress(progress);
        save(profil, tag);
    }

    /**
     * Opens the password dialog only when it is not already shown, since a rejected entry leaves
     * it open. It then fills the old password and both new ones and saves.
     */
    private void password(MyProfilActivity profil, String old, String new1, String new2) {
        if (profil.getSupportFragmentManager().findFragmentByTag("fragment_password_modify") == null) {
            tap(profil, R.id.buttonMyProfilPassword);
            idle(100);
        }
        View v = ((DialogFragment) profil.getSupportFragmentManager().findFragmentByTag("fragment_password_modify")).getView();
        ((EditText) v.findViewById(R.id.oldpassword)).setText(old);
        ((EditText) v.findViewById(R.id.newpassword1)).setText(new1);
        ((EditText) v.findViewById(R.id.newpassword2)).setText(new2);
        v.findViewById(R.id.saveForm).performClick();
        idle(100);
    }

    /**
     * Polls until the server field holds the value. The assert names the field if it never does,
     * and the last idle lets the screen take in the server's answer.
     */
    private void awaitServer(String email, String field, String value) {
        waitFor(() -> value.equals(server.member(email).get(field)));
        assertEquals(field, value, server.member(email).get(field));
        idle(200);
    }
}
