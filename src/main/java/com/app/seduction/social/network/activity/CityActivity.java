/*
 * Shows the city screen and, for a signed-in member whose level is 0 while the application's
 * firstLaunch flag is set, runs two interstitial ad sources: a Presage interstitial started after
 * a consent request, and an AdMob interstitial as fallback. initAds asks for consent and preloads
 * AdMob; both consent callbacks call startPresage, which creates the Presage interstitial and arms
 * a 5-second timer. onResume loads a Presage ad, and leaving the screen through back or the home
 * button calls showInterstitial, which prefers a loaded Presage ad over a loaded AdMob one. The
 * timeoutReached flag, set by the timer, lets Presage failure callbacks fall back to AdMob only
 * after the delay has passed.
 */
package com.app.seduction.social.network.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

public class CityActivity extends BaseActivity {

    /**
     * AdMob fallback ad; stays null unless initAds passed its member check.
     */
    private InterstitialAd interstitialAd;
    /**
     * Stays null until a consent callback has run startPresage, so loadPresageAd and
     * showInterstitial skip it before then.
     */
    private PresageInterstitial presageInterstitial;
    /**
     * Delay before a Presage failure may fall back to another interstitial.
     */
    private final int adDelayMillis = 5000;
    /**
     * Becomes true when timeoutRunnable fires and goes back to false when a Presage ad closes.
     */
    private boolean timeoutReached = false;

    /**
     * Built during construction, so it posts to the thread that creates the activity.
     */
    private Handler handler = new Handler();

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutReached = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initAds();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The Presage load runs only when restartIfNeeded returns true.
        if(MyApplication.getInstance().restartIfNeeded(this, true))
            loadPresageAd();
    }

    @Override
    public void onBackPressed() {
        // Shown before super.onBackPressed finishes the screen, so the ad appears over the
        // departing activity.
        showInterstitial();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home goes through onBackPressed, so it also triggers showInterstitial.
                this.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }



    private void initAds() {
        // The same three conditions gate showInterstitial and loadPresageAd; a member that is not
        // level 0 gets no ad objects at all.
        if (MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0 && MyApplication.getInstance().firstLaunch) {
            askConsent();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads after each close so the next showInterstitial finds a loaded ad.
                    loadAdMobRequest();
                }
            });
            loadAdMobRequest();
        }
    }


    private void askConsent() {
        // Both outcomes lead to startPresage, so Presage starts whether consent succeeds or fails.
        ConsentManager.ask(this, "YOUR_OGURY_ASSET_KEY", new ConsentListener() {
            @Override
            public void onComplete(ConsentManager.Answer answer) {
                //The ConsentManager replied without errors
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Ogury", "ConsentManager onComplete");
                        startPresage();
                    }
                });
            }

            @Override
            public void onError(ConsentException e) {
                //The ConsentManager suffered an error
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Ogury", "ConsentManager onError", e);
                        startPresage();
                    }
                });
            }
        });
    }

    private void startPresage() {

       // Example: if Presage reports no ad 2 seconds after start, timeoutReached is still false
       // and nothing shows; at 6 seconds the fallback is attempted.
       handler.postDelayed(timeoutRunnable, adDelayMillis);
        Presage.getInstance().start("YOUR_OGURY_ASSET_KEY", this);
        presageInterstitial = new PresageInterstitial(this);
        presageInterstitial.setInterstitialCallback(new PresageInterstitialCallback() {
            @Override
            public void onAdNotAvailable() {
                Log.i("PRESAGE", "no ad available");
                // showInterstitial then finds Presage not loaded and shows the AdMob ad if it is
                // loaded.
                if (timeoutReached){
                    showInterstitial();
                }
            }

            @Override
            public void onAdNotLoaded() {
                Log.i("PRESAGE", "no ad not loaded");
            }

            @Override
            public void onAdError(int errorCode) {
                Log.i("PRESAGE", String.format("error with code %d", errorCode));
                if (timeoutReached){
                    showInterstitial();
                }
            }

            @Override
            public void onAdAvailable() {
                Log.i("PRESAGE", "ad available");
            }

            @Override
            public void onAdLoaded() {
                Log.i("PRESAGE", "an ad in loaded, ready to be shown");
            }

            @Override
            public void onAdDisplayed() {
                Log.i("PRESAGE", "ad displayed");
            }

            @Override
            public void onAdClosed() {
                Log.i("PRESAGE", "ad closed");
                // restart the timeout before a fallback interstitial may be shown again
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, adDelayMillis);
                timeoutReached = false;
            }
        });
    }

    private void loadAdMobRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        if (MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0 && MyApplication.getInstance().firstLaunch) {
            // Presage takes priority; AdMob is used only when Presage is absent or not loaded, and
            // nothing shows if neither is loaded.
            if (presageInterstitial != null && presageInterstitial.isLoaded()) {
                presageInterstitial.show();
            } else if(interstitialAd != null && interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
    }

    private void loadPresageAd() {
        if (MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0 && MyApplication.getInstance().firstLaunch) {
            // Skips the load when an ad is already loaded or when startPresage has not yet run.
            if (presageInterstitial != null && !presageInterstitial.isLoaded()) {
                presageInterstitial.load();
            }
        }
    }

}
