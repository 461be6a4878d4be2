/*
 * Screen that lets the member rate and share the app. On creation it enables the up arrow and
 * fills the coach message with formatted HTML text. Tapping a star lights that star and all stars
 * before it, then opens an OpinionDialog carrying the chosen count. The share methods pass fixed
 * arguments to AppUtils helpers; the mail and SMS ones send a text built from the current member's
 * name.
 */
package com.app.seduction.social.network.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.HtmlLinks;
import com.app.seduction.social.network.view.OpinionDialog;

public class ShareActivity extends BaseActivity {

    private ImageView coachMessageImage;
    private TextView coachMessageText;
    private LinearLayout coachMessageLayout;
    private LinearLayout coachMessageParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled( true);
        }

        initCoachMessage();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Every item returns true, whether handled or not.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Looks up the coach views, then renders the rate message as HTML into the text view through
     * HtmlLinks.
     */
    private void initCoachMessage() {
        coachMessageText = (TextView) findViewById(R.id.coachMessageText);
        coachMessageImage = (ImageView) findViewById(R.id.coachMessageImage);
        coachMessageLayout = (LinearLayout) findViewById(R.id.coachMessageLayout);
        coachMessageParent = (LinearLayout) findViewById(R.id.coachMessageParent);

        // The nickname is a fixed literal here rather than the member's name, so every member sees
        // the same message.
        String message = buildRateMessage("Sofia");
        HtmlLinks.setHtmlText(this, coachMessageText, message, 14);
    }

    private String buildRateMessage(String nickname) {
        String message = "";

        int chooseMessageWay = 1;
        // Whatever randomBetween returns, the switch below has only a default branch, so every
        // value yields the same resource text.
        chooseMessageWay = AppUtils.randomBetween(1, 1);

        switch (chooseMessageWay) {
            default:
                // The nickname is substituted into the coach_rate_1 resource through
                // String.format.
                message = String.format(getResources().getString(R.string.coach_rate_1), nickname);
                break;
        }
        return message;
    }

    /*
    * Method to put star icon on rating page and show the rating dialog
    * 
    * **/
    public void clickUI(View v) {
        // All five stars are looked up on each tap so that every star can be redrawn, not only the
        // tapped one.
        final ImageView ratingStar1 = (ImageView) findViewById(R.id.rateStar1);
        final ImageView ratingStar2 = (ImageView) findViewById(R.id.rateStar2);
        final ImageView ratingStar3 = (ImageView) findViewById(R.id.rateStar3);
        final ImageView ratingStar4 = (ImageView) findViewById(R.id.rateStar4);
        final ImageView ratingStar5 = (ImageView) findViewById(R.id.rateStar5);
        // Star n sets stars 1 to n to icon_star1 and the rest to icon_star2. For example,
        // rateStar3 fills stars 1 to 3, leaves stars 4 and 5 as icon_star2 and opens the dialog
        // with rate 3. An id that matches no star changes nothing and opens no dialog.
        switch (v.getId()) {
            case R.id.rateStar1:
                Log.e("DEV", "ok");
                ratingStar1.setImageResource(R.drawable.icon_star1);
                ratingStar2.setImageResource(R.drawable.icon_star2);
                ratingStar3.setImageResource(R.drawable.icon_star2);
                ratingStar4.setImageResource(R.drawable.icon_star2);
                ratingStar5.setImageResource(R.drawable.icon_star2);
                showRatingDialog(1);
                break;
            case R.id.rateStar2:
                Log.e("DEV", "ok");
                ratingStar1.setImageResource(R.drawable.icon_star1);
                ratingStar2.setImageResource(R.drawable.icon_star1);
                ratingStar3.setImageResource(R.drawable.icon_star2);
                ratingStar4.setImageResource(R.drawable.icon_star2);
                ratingStar5.setImageResource(R.drawable.icon_star2);
                showRatingDialog(2);
                break;
            case R.id.rateStar3:
                Log.e("DEV", "ok");
                ratingStar1.setImageResource(R.drawable.icon_star1);
                ratingStar2.setImageResource(R.drawable.icon_star1);
                ratingStar3.setImageResource(R.drawable.icon_star1);
                ratingStar4.setImageResource(R.drawable.icon_star2);
                ratingStar5.setImageResource(R.drawable.icon_star2);
                showRatingDialog(3);
                break;
            case R.id.rateStar4:
                Log.e("DEV", "ok");
                ratingStar1.setImageResource(R.drawable.icon_star1);
                ratingStar2.setImageResource(R.drawable.icon_star1);
                ratingStar3.setImageResource(R.drawable.icon_star1);
                ratingStar4.setImageResource(R.drawable.icon_star1);
                ratingStar5.setImageResource(R.drawable.icon_star2);
                showRatingDialog(4);
                break;
            case R.id.rateStar5:
                Log.e("DEV", "ok");
                ratingStar1.setImageResource(R.drawable.icon_star1);
                ratingStar2.setImageResource(R.drawable.icon_star1);
                ratingStar3.setImageResource(R.drawable.icon_star1);
                ratingStar4.setImageResource(R.drawable.icon_star1);
                ratingStar5.setImageResource(R.drawable.icon_star1);
                showRatingDialog(5);
                break;
        }
    }

    /*
      * method to share on Facebook
      * 
      * **/
    public void shareFb(View v) {
        // Passes 0 and two empty strings; what they mean is decided inside
        // AppUtils.shareOnFacebook.
        AppUtils.shareOnFacebook(this, 0, "", "");
    }

    /*
     * method to share on Twitter
     * 
     * **/
    public void shareTw(View v) {
        // Hands off to AppUtils with the fixed package name given here and 0.
        AppUtils.shareWithApp(this, "com.twitter.android", 0);
    }

    /*
     * method to share on mail
     * 
     * **/
    public void shareMail(final View v) {
        // Mail and SMS share the same subject (the app name) and body (message_share1 with the
        // member name). They differ only in the last two arguments: 2 and false here, 1 and true
        // for SMS.
        AppUtils.shareText(this,
                getResources().getString(R.string.app_name),
                String.format(getResources().getString(R.string.message_share1),
                        MyApplication.getInstance().getCurrentMember().getName()),
                "",
                2, false);
    }

    /*
     * method to share on sms
     * 
     * **/
    public void shareSms(final View v) {
        AppUtils.shareText(this,
                getResources().getString(R.string.app_name),
                String.format(getResources().getString(R.string.message_share1),
                        MyApplication.getInstance().getCurrentMember().getName()),
                "", 1, true);
    }

    /*
     * dialog valutazione e recensioni
     * 
     * **/
    public void showRatingDialog(int rate) {
        // Each call creates and shows a new dialog under the tag "opinion". The chosen rate
        // reaches it only through the "rate" argument.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Create the dialog
        OpinionDialog dialog = new OpinionDialog();
        // setStyle is called before show, so the dialog is created with STYLE_NORMAL and the
        // CustomDialog theme.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        Bundle bundle = new Bundle();
        bundle.putInt("rate", rate);
        dialog.setArguments(bundle);
        // Show the dialog
        dialog.show(fragmentManager, "opinion");
    }

}
