/*
 * Checks that MemberAdapter, MemberListAdapter and MessageListAdapter each reset a recycled row's
 * photo. For each adapter, a row is built for a member whose photo is a local PNG. The same view
 * is then rebound to a member with no photo while that load may still be running. A second
 * ImageView loads the same address through Picasso; once it holds the 123-pixel-wide bitmap, the
 * row is given more time and must still show the profile placeholder.
 */
package com.app.seduction.social.network.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.seduction.social.network.AppTestBase;
import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.config.ListType;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.ApiJsonParser;
import com.app.seduction.social.network.util.Encryptor;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The three member lists: a row rebound to a member with no photo never gets the photo it was loading before. */
public class RecycledRowsTest extends AppTestBase {

    @Test
    public void reboundRowKeepsPlaceholderWhenEarlierPhotoArrives() throws Exception {
        // Each profile comes from a login answer on the web service, so it carries the fields the
        // server sends; a current member is also set before rows are built.
        UserProfile withPhoto = profile(newMember("Abe", 1)), without = profile(newMember("Bea", 2));
        MyApplication.getInstance().setCurrentMember(profile(newMember("Mia", 2)));
        for (UserProfile p : Arrays.asList(withPhoto, without)) {
            p.setRowText("12");
            p.setRowDate("2026-01-01 10:00:00");
            p.setRead(false);
            p.setSentByMe(false);
        }
        // An empty photo address makes this the member with no photo.
        without.setProfileImageUrl("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<UserProfile> members = Arrays.asList(withPhoto, without);
        ArrayAdapter<?>[] adapters = {new MemberAdapter(activity, members), new MemberListAdapter(activity, members, 1),
                new MessageListAdapter(activity, members, ListType.PREF_TYPE_FR3_MESSAGE.getCode())};
        ListView parent = new ListView(activity);
        for (int i = 0; i < adapters.length; i++) {
            // A new file name per adapter gives each pass its own address, so a bitmap Picasso
            // cached in an earlier pass cannot serve this load at once.
            withPhoto.setProfileImageUrl(picture(activity, "photo" + i + ".png"));
            View row = adapters[i].getView(0, null, parent);
            ImageView photo = row.findViewById(R.id.image1);
            // Passing the row back as convertView must return that same view, so the rebinding
            // really reuses it.
            assertEquals(row, adapters[i].getView(1, row, parent));
            // the same photo loaded elsewhere: once it is there, the row's own load would have landed too
            ImageView elsewhere = new ImageView(activity);
            Picasso.with(activity).load(withPhoto.getProfileImageUrl()).into(elsewhere);
            waitFor(() -> elsewhere.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) elsewhere.getDrawable()).getBitmap().getWidth() == 123);
            // Gives any callback still pending for the row's earlier load time to land.
            idle(200);
            // The failure message names the adapter under test.
            assertEquals(adapters[i].getClass().getSimpleName(), R.drawable.profile_holder,
                    shadowOf(photo.getDrawable()).getCreatedFromResId());
        }
    }

    private UserProfile profile(String email) throws Exception {
        // Logs in with only the email and the encrypted password; the JSON answer is parsed into a
        // full member.
        String answer = post("login", null, "email", email, "password", Encryptor.encode(new Encryptor().encrypt(PASSWORD)));
        return ApiJsonParser.parseFullMember(new JSONObject(answer));
    }

    /** A picture file of 123 x 45 pixels; its address. */
    private static String picture(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(123, 45, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF884422);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the bitmap read back is the 123 x 45 one written here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }
}
