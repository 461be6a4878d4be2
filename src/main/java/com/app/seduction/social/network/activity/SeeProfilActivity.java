/*
 * Shows the profile of the member currently selected in the MyApplication singleton and lets the
 * user message, report, add to or remove from the hub, and ban or unban that member. Each of these
 * actions sends a request through ApiClient. When the JSON reply has "error" equal to "false", the
 * callback flips the matching flag on the selected member, passes the member to updateTabs and
 * redraws the buttons through updateActionButtons. For a current member of level 0 with
 * firstLaunch set, the activity also prepares a Presage and an AdMob interstitial and shows one of
 * them on back navigation, preferring Presage. The delayElapsed flag, set by a handler five
 * seconds after Presage starts or after its last close, controls whether a failed Presage callback
 * shows an ad. onCreate also reports the visit to the server.
 */
package com.app.seduction.social.network.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.IdListParser;
import com.app.seduction.social.network.util.MessageHelper;
import com.app.seduction.social.network.view.ImageDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SeeProfilActivity extends BaseActivity {
	private TextView deactivateText, pseudoText, descriptionText, titleText, ageText, statusText, langsText, interestsText, heightText, weightText;
	private ImageView mainImage, hubImage, onlineImage, badgeImage, genderImage;
	private Button banButton;
	/**
	 * Both ad objects stay null unless initAds and the consent callback run, which is why showAd
	 * and loadPresageAd check for null.
	 */
	private PresageInterstitial presageAd;
	private InterstitialAd interstitialAd;
	/**
	 * Wait in milliseconds before delayElapsed becomes true, so 5000 means five seconds after
	 * Presage starts or after an ad closes.
	 */
	private final int adDelayMillis = 5000;
	/**
	 * Read by the Presage failure callbacks. It is only set to true by delayRunnable and only
	 * reset in onAdClosed.
	 */
	private boolean delayElapsed = false;
	/**
	 * Created with the activity on the main thread, so delayRunnable runs on the main looper.
	 */
	private Handler handler = new Handler();
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() { delayElapsed = true; }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// When restartIfNeeded returns false, onCreate stops here, before any layout, view or ad
		// is set up.
		if(!MyApplication.getInstance().restartIfNeeded(this, true)) {
			return;
		}
		setContentView(R.layout.activity_see_profil);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
        	// The title is the selected member's name and is only set when an action bar is
        	// present.
        	setTitle(MyApplication.getInstance().getSelectedMember().getName());
       		actionBar.setDisplayHomeAsUpEnabled(true); // show back button
        }

		// Order matters: loadProfileImage assigns mainImage, which switchImagePicture later reads,
		// and initViews must find the views before updateActionButtons touches them.
		loadProfileImage();
        initViews();
        initAds();
		// Sends a visit for the selected member's user id. Only an HTTP failure in the reply is
		// shown to the user.
		requestVisit(MyApplication.getInstance().getSelectedMember().getUserId());
	}
	
	@Override
	public void onBackPressed() {
		// The ad is requested before super finishes the activity. If neither interstitial is
		// loaded, showAd does nothing and the back press proceeds as usual.
		showAd();
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's up arrow takes the same path as the back key, so it gets the
				// same ad logic.
				onBackPressed();
				return true;
		}
		return (super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// presageAd is only created after consent completes, so a resume before that finds it null
		// and loads nothing.
		if(MyApplication.getInstance().restartIfNeeded(this, true)) {
			loadPresageAd();
		}
	}
	
	private void initViews() {
		((ScrollView)findViewById(R.id.mainScroll)).scrollTo(0, 0);
		
        deactivateText = (TextView)findViewById(R.id.textViewDesactivate);
        pseudoText = (TextView)findViewById(R.id.textViewPseudo);
        descriptionText = (TextView)findViewById(R.id.textViewDescription);
        titleText = (TextView)findViewById(R.id.textViewTitle);
        ageText = (TextView)findViewById(R.id.textViewAge);
        statusText = (TextView)findViewById(R.id.textViewStatus);
        heightText = (TextView)findViewById(R.id.textViewHeight);
        weightText = (TextView)findViewById(R.id.textViewWeight);
        hubImage = (ImageView)findViewById(R.id.btnAddRemoveHub);
        banButton = (Button)findViewById(R.id.btnAddRemoveBan);
        langsText = (TextView)findViewById(R.id.langsValues);
        interestsText = (TextView)findViewById(R.id.interestsValues);
        onlineImage = ((ImageView)findViewById(R.id.imageOnline));
        badgeImage = ((ImageView)findViewById(R.id.imageBadge));
        genderImage = ((ImageView)findViewById(R.id.image2));
        
        // A selected member with status 0 gets the deactivated notice; any other status hides it.
        if(MyApplication.getInstance().getSelectedMember().getStatus() == 0) {
			deactivateText.setVisibility(View.VISIBLE);
		} else {
			deactivateText.setVisibility(View.GONE);
		}

		String jobValue = AppUtils.orDefault(MyApplication.getInstance().getSelectedMember().getTitle(), getResources().getString(R.string.hint_job));
		String descValue = AppUtils.orDefault(MyApplication.getInstance().getSelectedMember().getDescription(), getResources().getString(R.string.hint_description));
		String nicknameValue = MyApplication.getInstance().getSelectedMember().getName();
		// The member with user id 1 shows the fixed community description instead of their own
		// text.
		String descriptionValue = (MyApplication.getInstance().getSelectedMember().getUserId() == 1) ? getResources().getString(R.string.profil_community_desc) : descValue;
		String ageValue = AppUtils.formatAge(MyApplication.getInstance().getSelectedMember().getBirthday());
		String statusValue = getResources().getString(R.string.hint_unspecified);
		
		pseudoText.setText(nicknameValue);
		titleText.setText(jobValue);
		descriptionText.setText(descriptionValue);
		ageText.setText(ageValue);
		
		// Categories 1 to 3 map to their status strings. Any other value keeps the unspecified
		// hint set above.
		if(MyApplication.getInstance().getSelectedMember().getCategory() == 1) {
			statusValue = getResources().getString(R.string.item1_status);
		} else if(MyApplication.getInstance().getSelectedMember().getCategory() == 2) {
			statusValue = getResources().getString(R.string.item2_status);
		} else if(MyApplication.getInstance().getSelectedMember().getCategory() == 3) {
			statusValue = getResources().getString(R.string.item3_status);
		}
		statusText.setText(statusValue);
		
		// Gender 1 and 2 pick an icon; any other value leaves the gender image untouched.
		if(MyApplication.getInstance().getSelectedMember().getGender() == 1) {
			genderImage.setBackgroundResource(R.drawable.icon_male1_min);
		} else if(MyApplication.getInstance().getSelectedMember().getGender() == 2) {
			genderImage.setBackgroundResource(R.drawable.icon_female1_min);
		}
		
		// A height of 0 means unknown and shows "?". Otherwise, for example, 175 becomes "175 CM".
		// Weight below follows the same rule with "KG".
		if(MyApplication.getInstance().getSelectedMember().getHeight() == 0) {
			heightText.setText("?");
		} else {
			heightText.setText(MyApplication.getInstance().getSelectedMember().getHeight() + " CM");
		}
		
		if(MyApplication.getInstance().getSelectedMember().getWeight() == 0) {
			weightText.setText("?");
		} else {
			weightText.setText(MyApplication.getInstance().getSelectedMember().getWeight() + " KG");
		}

		// The stored interest and language ids are turned into text by IdListParser, with the
		// unspecified hint passed to AppUtils.orDefault as the fallback.
		String interestsValue = AppUtils.orDefault(IdListParser.parseInterests(MyApplication.getInstance(), MyApplication.getInstance().getSelectedMember().getInterests()), getResources().getString(R.string.hint_unspecified));
		String langsValue = AppUtils.orDefault(IdListParser.parseLanguages(MyApplication.getInstance(), MyApplication.getInstance().getSelectedMember().getLanguages()), getResources().getString(R.string.hint_unspecified));

		interestsText.setText(interestsValue);
		langsText.setText(langsValue);
		
		// The presence icon is derived from both the online value and the last activity of the
		// selected member.
		Integer onlineIcon = AppUtils.getStatusIcon(MyApplication.getInstance().getSelectedMember().getOnline(),MyApplication.getInstance().getSelectedMember().getLastActivity());
		
        AppUtils.setStatusIcon(onlineImage, onlineIcon);
        AppUtils.setBadgeIcon(badgeImage, MyApplication.getInstance().getSelectedMember().getLevel());
		
		updateActionButtons();
	}
	
	public void updateActionButtons() {
		// Posting through runOnUiThread lets this method be called from the API response callbacks
		// as well as from initViews. On the UI thread the runnable runs at once.
		runOnUiThread(new Runnable() {
            @Override public void run() {
            	// The hub icon offers removal when the member is already in the hub, and adding
            	// otherwise. The ban button text works the same way.
            	if(MyApplication.getInstance().getSelectedMember().getInHub()) {
            		hubImage.setBackgroundResource(R.drawable.icon_favorite_remove);
            	} else {
            		hubImage.setBackgroundResource(R.drawable.icon_favorite_add);
            	}
            	
            	if(MyApplication.getInstance().getSelectedMember().getBanned()) {
            		banButton.setText(getResources().getString(R.string.remove_to_ban));
            	} else {
            		banButton.setText(getResources().getString(R.string.add_to_ban));
            	}
            }
        });
	}
	
	public void goToMessage(View view) {
		// The profile is finished after starting the discussion, so going back from it does not
		// return here, and no ad is shown on this path.
		startActivity(new Intent(this, DiscussActivity.class));
		finish();
	}
	
	public void signalFake(View view) {
		// Both buttons share signalClickListener, which decides by the button pressed.
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.message_confirm_signal_profile))
				.setPositiveButton(getResources().getString(R.string.message_yes), signalClickListener)
		        .setNegativeButton(getResources().getString(R.string.message_no), signalClickListener)
				.show();
	}

	/**
	 * The view argument is not read; the dialog listener calls this with null.
	 */
	public void sendSignalFake(View view) {
		requestSignalFake();
	}
	
	public void addRemoveHub(View view) {
		// Decides by the current flag. The flag only changes once the server confirms, so a second
		// tap before the reply sends the same request again.
		if(MyApplication.getInstance().getSelectedMember().getInHub()) {
			requestRemoveHub();
		} else {
			requestAddHub();
		}
	}
	
	public void addRemoveBan(View view) {
		if(MyApplication.getInstance().getSelectedMember().getBanned()) {
			requestRemoveBan();
		} else {
			requestAddBan();
		}
	}
	
	public void switchImagePicture(View view) {
		// The dialog gets the original image URL plus the drawable already shown, whether that is
		// the loaded photo or the placeholder.
		new ImageDialog(this, MyApplication.getInstance().getSelectedMember().getOriginalImageUrl(), mainImage.getDrawable()).show();
	}
	
	DialogInterface.OnClickListener signalClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch(which) {
		        // Only the positive button sends the report; the negative case does nothing beyond
		        // the dialog closing.
		        case DialogInterface.BUTTON_POSITIVE:
		        	sendSignalFake(null);
		        break;
	
		    	case DialogInterface.BUTTON_NEGATIVE:
		    	break;
	        }
	    }
	};

	// loads the profile photo, or the placeholder when there is none
	private void loadProfileImage() {
		mainImage = (ImageView) findViewById(R.id.image1);
		// Picasso loads the URL with the holder image both while loading and on error. With an
		// empty URL, the holder is set as the background instead.
		if(!MyApplication.getInstance().getSelectedMember().getOriginalImageUrl().isEmpty()) {
			Picasso.with(this).load(MyApplication.getInstance().getSelectedMember().getOriginalImageUrl())
				.placeholder(R.drawable.profile_holder)
				.error(R.drawable.profile_holder)
				.into(mainImage);
		} else {
			mainImage.setBackgroundResource(R.drawable.profile_holder);
		}
	}
	/**
	 * Sets up the ads and their listeners
	 */
	private void initAds() {
		// Ads are only set up for a current member of level 0 on a first launch. In every other
		// case both ad fields stay null and no ad is ever shown.
		if(MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0) {
			if(MyApplication.getInstance().firstLaunch) {
				// Consent is asked first. Presage itself starts only from the consent callback,
				// while AdMob loads right away.
				askConsent();

				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
				// After an AdMob interstitial closes, a new one is requested so a later back press
				// has one ready.
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						loadInterstitialAd();
					}
				});
				loadInterstitialAd();
			}
		}
	}

	private void askConsent() {
		ConsentManager.ask(this, "YOUR_OGURY_ASSET_KEY", new ConsentListener() {

			@Override
			public void onComplete(ConsentManager.Answer answer) {
				// Both the complete and the error callbacks post startPresage to the UI thread, so
				// Presage starts whatever the consent outcome.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("Ogury", "ConsentManager onComplete");
						startPresage();
					}
				});
			}

			@Override
			public void onError(final ConsentException exception) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("Ogury", "ConsentManager onError", exception);
						startPresage();
					}
				});
			}
		});
	}

	/**
	 * Starts Presage and sets up its interstitial and listener
	 */
	private void startPresage() {
		// Starts the five second timer. Until delayRunnable runs, the failure callbacks below log
		// without showing an ad.
		handler.postDelayed(delayRunnable, adDelayMillis);
		Presage.getInstance().start("YOUR_OGURY_ASSET_KEY", this);

		presageAd = new PresageInterstitial(this);
		presageAd.setInterstitialCallback(new PresageInterstitialCallback() {

			// When Presage has no ad and the delay has passed, showAd is called. With Presage not
			// loaded, it falls through to the AdMob interstitial if that one is ready.
			public void onAdNotAvailable()  {
				Log.i("PRESAGE", "no ad available");

				if(delayElapsed)
					showAd();
			}

			public void onAdNotLoaded()  {
				Log.i("PRESAGE", "no ad not loaded");
			}

			// Same fallback as onAdNotAvailable, with the error code only logged.
			public void onAdError(int errorCode) {
				Log.i("PRESAGE", String.format("error with code %d", errorCode));

				if(delayElapsed)
					showAd();
			}

			public void onAdAvailable() {
				Log.i("PRESAGE", "ad available");
			}

			public void onAdLoaded() {
				Log.i("PRESAGE", "an ad in loaded, ready to be shown");
			}

			public void onAdDisplayed()  {
				Log.i("PRESAGE", "ad displayed");
			}

			// Restarts the delay: the pending runnable is removed, a fresh five second one is
			// posted and the flag is cleared, so a failure right after a close shows no ad.
			// Clearing after posting is safe because the runnable runs later on the same thread.
			public void onAdClosed()  {
				Log.i("PRESAGE", "ad closed");
				handler.removeCallbacks(delayRunnable);
				handler.postDelayed(delayRunnable, adDelayMillis);
				delayElapsed = false;
			}
		});
	}

	private void loadInterstitialAd() {
		// A plain request without targeting extras. It is reused on each reload after a close.
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Repeats the level and first launch checks from initAds, then tries Presage first and AdMob
	 * second. If neither is loaded, nothing is shown.
	 */
	private void showAd() {
		if(MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0) {
			if(MyApplication.getInstance().firstLaunch) {
				if(presageAd != null && presageAd.isLoaded()) {
					presageAd.show();
				} else if(interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		}
	}

	// loads the Presage ad if it is not loaded yet
	private void loadPresageAd() {
		if(MyApplication.getInstance().getCurrentMember() != null && MyApplication.getInstance().getCurrentMember().getLevel() == 0) {
			if(MyApplication.getInstance().firstLaunch) {
				// Loads only when Presage exists and has no ad ready, so repeated resumes do not
				// replace an ad that is already loaded.
				if(presageAd != null && !presageAd.isLoaded()) {
					presageAd.load();
				}
			}
		}
	}
	
	private void requestAddHub() {
		// The callback's tag, here "postAddHub", is what showHttpError receives for a
		// non-successful HTTP reply.
		ApiClient.getInstance(this).addHub(this, ApiClient.getInstance(this).new ApiCallback("postAddHub") {
			@Override public void onResponse(Response response) {
				try {
	                // The body is read as a string and parsed as JSON. Only an "error" value equal
	                // to "false" counts as success.
	                if (response.isSuccessful()) {
	                	String responseString = response.body().string();
	                	JSONObject jsonObject = new JSONObject(responseString);
	                	String isError = jsonObject.getString("error");
	            		String msg = jsonObject.getString("message");
	    				
	            		if("false".equals(isError)) {
	            			// The flag is set before updateTabs and updateActionButtons so both
	            			// see the new hub state.
	            			MyApplication.getInstance().getSelectedMember().setInHub(true);
	            			MyApplication.getInstance().updateTabs(MyApplication.getInstance().getSelectedMember());
	            			updateActionButtons();
	            		} else {
	            			// Any other "error" value only shows the "KO" toast and leaves the
	            			// member unchanged.
	            			MessageHelper.showAppToast("KO");
	            		}
	                } else {
	                	MessageHelper.showHttpError(tag, response.code());
	                }
	            } catch (JSONException je) {
					Log.e("RestApi", "Cannot process JSON results", je);
				} catch (Exception e) {
					e.printStackTrace();
	            }
	            // super.onResponse runs after every outcome: success, failure, HTTP error or
	            // exception.
	            super.onResponse(response);
	        }
		});
	}
	
	private void requestRemoveHub() {
		// Mirror of requestAddHub that clears the hub flag on success.
		ApiClient.getInstance(this).removeHub(this, ApiClient.getInstance(this).new ApiCallback("postRemoveHub") {
			@Override public void onResponse(Response response) {
				try {
	                if (response.isSuccessful()) {
	                	String responseString = response.body().string();
	                	JSONObject jsonObject = new JSONObject(responseString);
	                	String isError = jsonObject.getString("error");
	    				
	            		if("false".equals(isError)) {
	            			MyApplication.getInstance().getSelectedMember().setInHub(false);
	            			MyApplication.getInstance().updateTabs(MyApplication.getInstance().getSelectedMember());
	            			updateActionButtons();
	            		} else {
	            			MessageHelper.showAppToast("KO");
	            		}
	                } else {
	                	MessageHelper.showHttpError(tag, response.code());
	                }
	            } catch (JSONException je) {
					Log.e("RestApi", "Cannot process JSON results", je);
				} catch (Exception e) {
					e.printStackTrace();
	            }
	            super.onResponse(response);
	        }
		});
	}

	private void requestAddBan() {
		// Mirror of the hub requests for the ban flag. The ban button text is refreshed through
		// updateActionButtons.
		ApiClient.getInstance(this).addBan(this, ApiClient.getInstance(this).new ApiCallback("postAddBan") {
			@Override public void onResponse(Response response) {
				try {
	                if (response.isSuccessful()) {
	                	String responseString = response.body().string();
	                	JSONObject jsonObject = new JSONObject(responseString);
	                	String isError = jsonObject.getString("error");
	    				
	            		if("false".equals(isError)) {
	            			MyApplication.getInstance().getSelectedMember().setBanned(true);
	            			MyApplication.getInstance().updateTabs(MyApplication.getInstance().getSelectedMember());
	            			updateActionButtons();
	            		} else {
	            			MessageHelper.showAppToast("KO");
	            		}
	                } else {
	                	MessageHelper.showHttpError(tag, response.code());
	                }
	            } catch (JSONException je) {
					Log.e("RestApi", "Cannot process JSON results", je);
				} catch (Exception e) {
					e.printStackTrace();
	            }
	            super.onResponse(response);
	        }
		});
	}
	
	private void requestRemoveBan() {
		// Clears the ban flag on confirmed success, then refreshes the tabs and the button text.
		ApiClient.getInstance(this).removeBan(this, ApiClient.getInstance(this).new ApiCallback("postRemoveBan") {
			@Override public void onResponse(Response response) {
				try {
	                if (response.isSuccessful()) {
	                	String responseString = response.body().string();
	                	JSONObject jsonObject = new JSONObject(responseString);
	                	String isError = jsonObject.getString("error");
	    				
	            		if("false".equals(isError)) {
	            			MyApplication.getInstance().getSelectedMember().setBanned(false);
	            			MyApplication.getInstance().updateTabs(MyApplication.getInstance().getSelectedMember());
	            			updateActionButtons();
	            		} else {
	            			MessageHelper.showAppToast("KO");
	            		}
	                } else {
	                	MessageHelper.showHttpError(tag, response.code());
	                }
	            } catch (JSONException je) {
					Log.e("RestApi", "Cannot process JSON results", je);
				} catch (Exception e) {
					e.printStackTrace();
	            }
	            super.onResponse(response);
	        }
		});
	}
	
	private void requestSignalFake() {
		ApiClient.getInstance(this).signalFake(this, ApiClient.getInstance(this).new ApiCallback("postSignalFake") {
			@Override public void onResponse(Response response) {
				try {
	                if (response.isSuccessful()) {
	                	String responseString = response.body().string();
	                	JSONObject jsonObject = new JSONObject(responseString);
	                	String isError = jsonObject.getString("error");
	                	String msg = jsonObject.getString("message");
	    				
	            		// The server's message is shown whatever the "error" value, so the server
	            		// decides the text for both outcomes.
	            		if("false".equals(isError)) {
	            			MessageHelper.showSignalFakeStatus(msg);
	            		} else {
	            			MessageHelper.showSignalFakeStatus(msg);
	            		}
	                } else {
	                	MessageHelper.showHttpError(tag, response.code());
	                }
	            } catch (JSONException je) {
					Log.e("RestApi", "Cannot process JSON results", je);
				} catch (Exception e) {
					e.printStackTrace();
	            }
	            super.onResponse(response);
	        }
		});
	}
	
	private void requestVisit(int userId) {
		// The reply is parsed, but nothing on screen or in the member changes. Only a
		// non-successful HTTP code is reported.
		ApiClient.getInstance(this).visitProfile(this, userId, ApiClient.getInstance(this).new ApiCallback("postVisitProfile") {
			@Override public void onResponse(Response response) {
				try {
	                if (response.isSuccessful()) {
	                	String responseString = response.body().string();
	                	JSONObject jsonObject = new JSONObject(responseString);
	                	String isError = jsonObject.getString("error");
	                	String msg = jsonObject.getString("message");
	                } else {
	                	MessageHelper.showHttpError(tag, response.code());
	                }
	            } catch (JSONException je) {
					Log.e("RestApi", "Cannot process JSON results", je);
				} catch (Exception e) {
					e.printStackTrace();
	            }
	            super.onResponse(response);
	        }
		});
	}
}
