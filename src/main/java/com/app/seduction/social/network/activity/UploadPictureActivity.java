/*
 * Lets the member choose an image through a content chooser and shows it as a preview. It then
 * writes a scaled JPEG copy to the cache and posts that file as a multipart form through the
 * shared ApiClient, and UploadCallback reports back through close or uploadFailed. A file is sent
 * only when it is under 100 KB, and the send button and progress bar swap places while a request
 * runs. When the application's restart check fails, onCreate returns early and no view fields are
 * set.
 */
package com.app.seduction.social.network.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.picasso.Picasso;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Lets the member pick an image, scales it so its longest side is 300 px, saves it as
 * JPEG in the cache directory and posts it as a multipart form. The send button stays hidden until
 * a pick has produced a file.
 */
public class UploadPictureActivity extends FragmentActivity {
    private Uri imageUri = null;
    private Bitmap selectedBitmap;
    private Button sendButton;
    private Button selectButton;
    /**
     * Set on each successful pick and null until then, so tapping send does nothing before a pick.
     */
    private File imageFile = null;
    private ProgressBar progressBar;

    @Override
    protected void onResume() {
        super.onResume();
        // The same restart check runs again on each resume, and its result is ignored here.
        MyApplication.getInstance().restartIfNeeded(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check returns false, onCreate stops before setContentView, so every view field
        // stays null.
        if (!MyApplication.getInstance().restartIfNeeded(this, true)) {
            return;
        }
        setContentView(R.layout.activity_upload_picture);

        // profile image
        ImageView profileImage = (ImageView) findViewById(R.id.imageProfil);
        // An empty URL skips Picasso and uses the placeholder as the background, and
        // getProfileImageUrl must not be null for this check.
        if (!MyApplication.getInstance().getCurrentMember().getProfileImageUrl().isEmpty())
            Picasso.with(this)
                    .load(MyApplication.getInstance().getCurrentMember().getProfileImageUrl())
                    .placeholder(R.drawable.profile_holder)
                    .error(R.drawable.profile_holder)
                    .into(profileImage);
        else
            profileImage.setBackgroundResource(R.drawable.profile_holder);

        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(sendClickListener);
        // Kept hidden until onActivityResult has decoded an image.
        sendButton.setVisibility(View.GONE);
        selectButton = (Button) findViewById(R.id.select);
        selectButton.setOnClickListener(selectClickListener);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The callback gets this activity so it can reach close and uploadFailed, and it is built on
     * the same ApiClient singleton because ApiCallback is an inner class.
     */
    private void uploadImage(RequestBody requestBody) {
        ApiClient.getInstance(this)
                .uploadImage(this, requestBody, new UploadCallback(this, Objects.requireNonNull(ApiClient
                        .getInstance(this)), "postUploadImage"));
    }


    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is the one onActivityResult matches.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        }
    };

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageFile != null) {
                // The size is checked in whole KB using integer division. 102 399 bytes gives 99
                // and is sent, while 102 400 bytes gives 100 and is refused.
                if (imageFile.length() / 1024 < 100) {

                    // Hiding send first blocks a second tap until uploadFailed shows it again.
                    sendButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // The file is sent in the form field uploads[0] under its cache name,
                    // upload.jpg.
                    RequestBody multipartBody = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("uploads[0]", imageFile.getName(),
                                    RequestBody.create(MediaType.parse("application/octet-stream"), imageFile))
                            .build();

                    uploadImage(multipartBody);
                } else {
                    MessageHelper.showToastIfNotEmpty(MyApplication.getInstance(), getResources().getString(R.string.error_image_too_big));
                }
            }
        }
    };

    public void close() {
        finish();
    }

    /** After a refused or failed upload, send shows again so that the file can be sent once more. */
    void uploadFailed() {
        // Upload callbacks run on an OkHttp worker thread, so the view changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, and files that can't be opened or read as an image, leave the previous
        // preview and file untouched.
        if (resultCode == RESULT_OK && requestCode == 1) {
            selectedBitmap = loadBitmap(data.getData());
            if (selectedBitmap == null) {
                return;
            }
            ((ImageView)
                    findViewById(R.id.imageProfil)).setImageBitmap(selectedBitmap);
            // Send shows as soon as the preview is set, and imageFile is written a few lines later
            // in the same call.
            findViewById(R.id.send).setVisibility(View.VISIBLE);

            // The preview keeps the full-size bitmap, and only the file gets the scaled and
            // recompressed copy.
            selectedBitmap = scaleBitmap(selectedBitmap, 300);
            // The file name is fixed, so each pick overwrites the previous file.
            imageFile = saveToCache(selectedBitmap, "upload.jpg");
        }
    }

    /**
     * Returns null when the stream can't be opened, and decodeStream also returns null for data
     * that is not an image.
     */
    private Bitmap loadBitmap(Uri path) {
        Bitmap bitmap = null;
        try {
            InputStream input = getContentResolver().openInputStream(path);
            bitmap = BitmapFactory.decodeStream(input);
            input.close();

        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Encodes the bitmap in the given format and quality and then decodes it again, so the result
     * carries that compression loss.
     */
    private static Bitmap compressBitmap(Bitmap src, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        src.compress(format, quality, os);

        byte[] array = os.toByteArray();
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    /**
     * Writes bitmap as JPEG at quality 70 to the cache directory under filename. The File is returned
     * in every case; IO errors are only printed.
     */
    public File saveToCache(Bitmap bitmap, String filename) {

        File cacheFile = new File(getCacheDir(), filename);

        try {
            cacheFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // The bitmap from scaleBitmap has already been through JPEG at 70, so it is encoded a
        // second time here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
        byte[] byteArray = outStream.toByteArray();

        try {
            fos = new FileOutputStream(cacheFile);
            fos.write(byteArray);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheFile;

    }

    /**
     * Fits bitmap inside a maxDimension square while keeping its aspect ratio, and upscales small
     * images too. With 300: 4000x3000 gives 300x225, 3000x4000 gives 225x300, a square gives
     * 300x300, and 200x100 gives 300x150.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxDimension) {
        int maxHeight, maxWidth;
        // A ratio of exactly 1 takes the else branch, which gives the same result for a square.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        // landscape: width is the longest side, otherwise height is
        if (ratio > 1) {
            maxWidth = maxDimension;
            // The cast truncates: 700x300 has a ratio of 2.333, and 300 / 2.333 = 128.57 becomes a
            // height of 128.
            maxHeight = (int) (maxWidth / ratio);
        } else {
            maxHeight = maxDimension;
            maxWidth = (int) (maxHeight * ratio);
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
                maxHeight, true);
        return compressBitmap(resizedBitmap, Bitmap.CompressFormat.JPEG, 70);
    }


}
