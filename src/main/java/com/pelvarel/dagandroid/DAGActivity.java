/*
 * Runs a bundled HTML app inside a WebView and connects it to native features: banner,
 * interstitial and rewarded ads with consent handling, Facebook login and sharing, downloads, file
 * picking, deep links and keep-screen-on. The page calls in through the "Android" bridge object,
 * whose notify method decodes a category string. Native code answers by evaluating
 * userResponseBridge(category, payload) in the page, posted to the UI thread. Bridge threads, SDK
 * callbacks and WebView clients share the activity's fields (ad references, session data, flags),
 * mostly reached through the static mainActivity. If the renderer crashes, the WebView can be
 * rebuilt and the page asked to recover its session.
 */
package com.pelvarel.dagandroid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DAGActivity extends AppCompatActivity {
	/**
	 * Bridge object registered as "Android"; its screen field decides how the back button behaves.
	 */
	WebAppInterface wapInterface;
    private ConsentInformation consentInformation;
	/**
	 * Remembered so that onRequestPermissionsResult can start the download once the storage
	 * permission is granted.
	 */
	public String downloadUrl;
    private CallbackManager mCallbackManager;
	// Facebook sdk will try to recall the last Profile for a user. We need to rely on that behavior
	// so tracking profile changes and referring to Profile.getCurrentProfile to get the most
	// up-to-date one.
	private ProfileTracker mProfileTracker;

    /**
     * Set in onCreate before the WebView is built, because WebView clients and bridge callbacks
     * reach the activity through this field.
     */
    public static DAGActivity mainActivity;

	/**
	 * Request code for the storage permission, 0 unless assigned; the same field is passed to
	 * requestPermissions and compared in onRequestPermissionsResult.
	 */
	public int permissionRequest;

	WebView wvDag;
	private InterstitialAd mInterstitialAd;
	private RewardedAd mRewardedAd;
	/**
	 * Reset when a rewarded ad starts loading, set by the reward listener, and read when the ad is
	 * dismissed to report whether the reward was earned.
	 */
	private boolean currentRewardGranted = false;
	public boolean webAppStarted = false;
	/**
	 * Read from preferences in onCreate (default true) and changed by the page through SETUP_ADS.
	 */
	public boolean hasAds = true;

	/**
	 * Any result code other than REQUEST_SELECT_FILE, this one included, is passed on to the
	 * Facebook callback manager in onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Multi-file callback from onShowFileChooser; it receives the picked files in onActivityResult
     * and is then cleared.
     */
    public ValueCallback<Uri[]> uploadMessage;
	/**
	 * Single-Uri callback set by the openFileChooser overloads.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Current game session as reported by SESSION_JOINED and SESSION_LEFT; -1 means no session,
	 * and appRegistered uses these fields to rebuild a recovery request.
	 */
	int sessionId = -1;
	String team = null;
	boolean isWatch = false;
	/**
	 * Tracks whether FLAG_KEEP_SCREEN_ON is set, so the window flag is only added or cleared when
	 * the state actually changes.
	 */
	private boolean screenOnRequested = false;
	/**
	 * True means there is nothing to recover; it is set false just before the WebView is rebuilt
	 * after a crash, and appRegistered consumes it once.
	 */
	boolean registerHandledAfterCrash = true;
	/**
	 * Lets the launch intent's link reach the page at most once per activity creation, although
	 * onPageFinished runs after every load.
	 */
	public boolean entryUrlParsed = false;

	/**
	 * Together with wVRecreateCount this throttles renderer recovery: the count starts at 1 and
	 * must be below 4, so at most three rebuilds, each more than 60000 ms after the previous one
	 * or after onCreate.
	 */
	private double lastTimeWVRecreated = 0;
	private int wVRecreateCount = 1;

    /**
     * Language code of the app's primary locale, sent to the page as SET_DEFAULT_LANG on every
     * page load.
     */
    private static String wvLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // From API 24 the first entry of the locale list is used; older versions read the single
        // locale field.
        wvLang = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage()
                : getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		mainActivity = this;
		entryUrlParsed = false;

		setContentView(R.layout.activity_dag);
		// Portrait lock is driven by a boolean resource, so it can differ per resource
		// configuration.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		wvDag = findViewById(R.id.wvDAG);
		setupWebView(wvDag);
		// Starts the recovery clock, so a renderer crash within the first 60 seconds is not
		// recovered.
		lastTimeWVRecreated = System.currentTimeMillis();
		wVRecreateCount = 1;

		// Must run before the check below, since hasAds decides between the consent flow and
		// hiding the banner.
		loadAdState();
		if (hasAds) checkAdConsent();
		else unloadAds();

		// Any exception from the Facebook setup is swallowed so the activity still opens.
		try {
            InitializeFacebookSdk();
		} catch (Exception error) {
		}
	}

	/**
	 * Configures a WebView, installs its clients and the bridge, and loads the bundled page; used
	 * for the layout's WebView and again for each rebuilt one.
	 */
	private void setupWebView(WebView wvDag)
	{
		wvDag.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Fixed at 100 percent so the system font scale does not change the page layout.
		wvDag.getSettings().setTextZoom(100);
		wvDag.getSettings().setJavaScriptEnabled(true);
		wvDag.getSettings().setDomStorageEnabled(true);
		wvDag.getSettings().setAllowFileAccessFromFileURLs(true);
		wvDag.getSettings().setAllowUniversalAccessFromFileURLs(true);
		wvDag.getSettings().setBuiltInZoomControls(true);
		wvDag.getSettings().setMediaPlaybackRequiresUserGesture(false);
        wvDag.getSettings().setAllowFileAccess(true);
        wvDag.getSettings().setAllowContentAccess(true);
		wvDag.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wvDag.setScrollbarFadingEnabled(false);       // keep visible
		wvDag.setHorizontalScrollBarEnabled(true);
		wvDag.setVerticalFadingEdgeEnabled(true);

		wvDag.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				webAppStarted = true;
				SendUserResponse("SET_DEFAULT_LANG", "'" + wvLang + "'");
                if (mRewardedAd != null) {
					// A reloaded page has lost the earlier REWARDED_AD_LOADED event, so it is
					// announced again when an ad is already held.
					SendUserResponse("REWARDED_AD_LOADED", "true");
                }
				mainActivity.TryPassUserId();
                parseDeepLink();
				showGdprButton(isPrivacyOptionsRequired());
			}

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					return false;
				}
                super.onRenderProcessGone(view, detail);
                if (mainActivity.wVRecreateCount < 4 && System.currentTimeMillis() - mainActivity.lastTimeWVRecreated > 60000) {
                    // Cleared so that the APP_REGISTERED notice from the reloaded page makes
                    // appRegistered ask it to recover the session.
                    registerHandledAfterCrash = false;
					mainActivity.lastTimeWVRecreated = System.currentTimeMillis();
					mainActivity.wVRecreateCount++;
					recreateWebView();

                } else {
					return false;
				}
                return true;
            }

		});

		wvDag.setWebChromeClient( //Needs to be added so file upload works
				new WebChromeClient() {

					//The undocumented magic method override
					protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {

						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
					}

					@Override
					public boolean onShowFileChooser(
							WebView webView, ValueCallback<Uri[]> filePathCallback,
							WebChromeClient.FileChooserParams fileChooserParams) {
						// Double check that we don't have any existing callbacks
						if (uploadMessage != null) {
							// A pending callback is completed with null, which the WebView treats
							// as a cancelled pick, before the new one replaces it.
							uploadMessage.onReceiveValue(null);
							uploadMessage = null;
						}

						uploadMessage = filePathCallback;

						// The intent comes from the page's file input, so its accept types and
						// multiple-selection flag carry over.
						Intent intent = fileChooserParams.createIntent();
						try {
							startActivityForResult(intent, REQUEST_SELECT_FILE);
						} catch (ActivityNotFoundException e) {
							// Returning false with the callback cleared tells the WebView that no
							// chooser is open.
							uploadMessage = null;
							Toast.makeText(mainActivity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
							return false;
						}
						// True promises that the callback will be invoked later, which
						// onActivityResult does.
						return true;
					}

					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
					{
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );

					}

					protected void openFileChooser(ValueCallback<Uri> uploadMsg)
					{
						mUploadMessage = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
					}
				}); //End setWebChromeClient
		// Registered before loadUrl so the first page already sees window.Android.
		wapInterface = new WebAppInterface(this, this);
		wvDag.addJavascriptInterface(wapInterface, "Android");
		wvDag.loadUrl("file:///android_asset/dag/index.html");
	}

    /**
     * Builds a new WebView with the same id and layout rule, hands old and new to
     * ViewGroupUtils.replaceView, and runs setupWebView on the new one, which reloads the page.
     * Does nothing if there is no current WebView.
     */
    private void recreateWebView() {
        if (wvDag != null) {
            WebView newWebView = new WebView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Keeps the new view above the banner ad view, as in the layout.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.publisherAdView);
            newWebView.setLayoutParams(layoutParams);
            // Reusing the id lets findViewById(R.id.wvDAG) still find the current WebView.
            newWebView.setId(R.id.wvDAG);

            ViewGroupUtils.replaceView(wvDag, newWebView);
            wvDag = newWebView;
            setupWebView(newWebView);
        }
    }

    /**
     * Forwards the launch intent's data URI to the page as URL_AVAILABLE, but only for ACTION_VIEW
     * intents that carry data.
     */
    private void parseDeepLink() {
        if (entryUrlParsed) return;
		Intent intent = getIntent();
		if (intent == null) return;
		String action = intent.getAction();
		String dataString = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
			// quoted as a JS string literal so the link cannot break out of it
			this.SendUserResponse("URL_AVAILABLE", JSONObject.quote(dataString));
		}
		// Marked even when no link was present, so later page loads never resend it.
		entryUrlParsed = true;
    }

    /**
     * Starts an asynchronous consent update; on success the consent form is shown if required,
     * then ads load if allowed and the GDPR button state is refreshed. Meanwhile consent kept from
     * an earlier session can start ads right away; loadAds' once-only guard makes the two paths
     * safe to overlap.
     */
    private void checkAdConsent() {
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							loadAndShowError -> {
								if (loadAndShowError != null) {
									// Consent gathering failed.
									Log.w("none", String.format("%s: %s",
											loadAndShowError.getErrorCode(),
											loadAndShowError.getMessage()));
								}

								// Consent has been gathered.
								if (consentInformation.canRequestAds()) {
									loadAds();
								}
                                showGdprButton(isPrivacyOptionsRequired());
							}
					);
				},
				requestConsentError -> {
					// Consent gathering failed.
					Log.w("none", String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()));
				});

        // Reflects the cached status immediately; this may run before the page has loaded, and
        // onPageFinished sends the value again.
        showGdprButton(isPrivacyOptionsRequired());

		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			loadAds();
		}
    }

    private void showGdprButton(boolean isRequired) {
        SendUserResponse("TOGGLE_GDPR_OPTION", isRequired ? "true" : "false");
    }

    /**
     * Returns false until checkAdConsent has run, which never happens when ads are off.
     */
    public boolean isPrivacyOptionsRequired() {
        if (consentInformation == null) return false;
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

	/**
	 * getAndSet makes loadAds act only on its first call in this activity instance: the first call
	 * sees false and loads, later calls see true and return.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private void loadAds() {
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}
		loadInterstital();
		loadBanner();
	}

	/**
	 * Only hides the banner; an interstitial already held stays held, and AdDisplayOpportunity
	 * checks hasAds before showing it.
	 */
	private void unloadAds() {
		AdView mAdView = findViewById(R.id.publisherAdView);
		mAdView.setVisibility(View.GONE);
	}

	private void loadAdState() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("com.pelvarel.dagandroid", MODE_PRIVATE);
		hasAds = sp.getBoolean("hasAds", true);
	}

	/**
	 * Acts only on a real change and persists it with apply. Turning ads back on shows the banner
	 * and calls loadAds, which still obeys its once-only guard, so ads load here only if they were
	 * not loaded earlier in this activity.
	 */
	private void setAdState(boolean hasAds) {
		if (hasAds != this.hasAds) {
			this.hasAds = hasAds;
			SharedPreferences sp = getApplicationContext().getSharedPreferences("com.pelvarel.dagandroid", MODE_PRIVATE);
			sp.edit().putBoolean("hasAds", this.hasAds).apply();
			if (!this.hasAds) {
				unloadAds();
			} else {
				findViewById(R.id.publisherAdView).setVisibility(View.VISIBLE);
				loadAds();
            }
        }
    }

    /**
     * Keeps at most one rewarded ad: returns if one is held, otherwise clears the reward flag and
     * loads; success stores the ad and tells the page, failure leaves the field null.
     */
    private void loadRewarded() {
		if (mRewardedAd != null) {
			return;
		}
		currentRewardGranted = false;
		RewardedAd.load(this, "/88449691,109047446/drawize_reward_v2",
		        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						mRewardedAd = null;
					}

					@Override
					public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
						mRewardedAd = rewardedAd;
						SendUserResponse("REWARDED_AD_LOADED", "true");
					}
		        });
    }

	/**
	 * Each loaded interstitial gets a callback that nulls the reference once shown and, on
	 * dismissal, tells the page and loads the next one, so a fresh ad is fetched after every
	 * display.
	 */
	private void loadInterstital() {
		if (!hasAds) {
			return;
		}
		InterstitialAd.load(this,"/88449691,109047446/pelvarel/pelvarel_app_v",
				new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						mInterstitialAd = interstitialAd;
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// The page waits for INTERSTITIAL_CLOSED after an AD_OPPORTUNITY
								// request; for a shown ad this is where it arrives.
								SendUserResponse("INTERSTITIAL_CLOSED", "null");
								loadInterstital();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								Log.d("TAG", "The ad failed to show.");
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Make sure to set your reference to null so you don't
								// show it a second time.
								mInterstitialAd = null;
								Log.d("TAG", "The ad was shown.");
							}
						});
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						mInterstitialAd = null;
					}
				}
		);
	}

	/**
	 * Initializes the Mobile Ads SDK and loads a new request into the layout's banner view; called
	 * from loadAds and on every configuration change while ads are on.
	 */
	private void loadBanner()
	{
		if (!hasAds) {
			return;
		}
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		AdView mAdView = findViewById(R.id.publisherAdView);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				// Code to be executed when the user clicks on an ad.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when the user is about to return
				// to the app after tapping on an ad.
			}

			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when the ad displays an overlay that covers the screen.
			}
		});
        AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
    }
	/**
	 * Converts the screen width from pixels to dp for an adaptive banner: 1080 px at density 2.625
	 * gives 411 dp, truncated toward zero.
	 */
	private AdSize getAdSize() {
		// Determine the screen width to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

    /**
     * Fetches the user's name fields with a Graph "me" request. If the response JSON or the
     * current profile is missing, it sends REGISTER_FB_ERROR; otherwise it sends
     * REGISTER_FB_SUCCESS with [id, firstName] as a JS array of quoted strings.
     */
    private void setFacebookData(final AccessToken loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    Log.i("Response", response.toString());
                    if (response.getJSONObject() == null || Profile.getCurrentProfile() == null) {
                        SendUserResponse("REGISTER_FB_ERROR", "null");
                        return;
                    }
                    String firstName = response.getJSONObject().has("first_name") ? response.getJSONObject().getString("first_name") : null;
                    String lastName = response.getJSONObject().has("name") ? response.getJSONObject().getString("name") : null;
                    // The variable named lastName holds the full "name" field; when first_name is
                    // absent its first word is used, so "Ana Lee" gives "Ana".
                    if (firstName == null && lastName != null) firstName = lastName.split(" ")[0];

                    String id = Profile.getCurrentProfile().getId();
                    if (Profile.getCurrentProfile() != null) {

                        Log.i("Login", "ProfilePic" + Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                    }
                    // String.valueOf turns a null first name into the text "null" before quoting,
                    // so the page always receives two strings.
                    SendUserResponse("REGISTER_FB_SUCCESS", "[" + JSONObject.quote(String.valueOf(id)) + "," + JSONObject.quote(String.valueOf(firstName)) + "]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,name");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * Builds userResponseBridge('category', payload); with the payload inserted as raw JavaScript,
     * so callers pass literals such as true, null, JSONObject.quote output or JSON text. Example:
     * ("REWARDED_AD_LOADED", "true") gives userResponseBridge('REWARDED_AD_LOADED',true);. Posted
     * to the UI thread because callers include bridge threads and SDK callbacks.
     */
    private void SendUserResponse(final String category, final String payload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wvDag.evaluateJavascript("userResponseBridge('" + category + "'," + payload + ");", null);
            }
        });
    }

	/**
	 * Registers the login callback. On success, if the SDK has not yet loaded a profile, a
	 * ProfileTracker waits for the first profile change, stops itself and then fetches the user
	 * data; otherwise the data is fetched at once. Cancel and error become page events.
	 */
	private void InitializeFacebookSdk() {
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {

						try {
                            if (Profile.getCurrentProfile() == null) {

								AccessToken accessToken = loginResult.getAccessToken();
                                mProfileTracker = new ProfileTracker() {
                                    @Override
                                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                                        Log.v("facebook - profile", currentProfile.getFirstName());
                                        mProfileTracker.stopTracking();
                                        setFacebookData(accessToken);
                                    }
                                };
                            } else {
								AccessToken accessToken = loginResult.getAccessToken();
                                setFacebookData(accessToken);
                            }

						} catch (Exception ex) {
						}
					}

					@Override
					public void onCancel() {
						SendUserResponse("REGISTER_FB_CANCELED", "null");
					}

					@Override
					public void onError(FacebookException error) {
						SendUserResponse("REGISTER_FB_ERROR", "null");
					}
				});
	}

	/**
	 * Routes results: file picks go to the pending WebView callback, all other request codes go to
	 * the Facebook callback manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == REQUEST_SELECT_FILE)
		{
			if (uploadMessage == null) return;

			// parseResult returns null for a cancelled pick, which the WebView treats as no file
			// chosen.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			uploadMessage = null;
		} else {
			mCallbackManager.onActivityResult(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Reloads the banner after a configuration change and, only while an interstitial is held,
	 * loads another one in its place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!hasAds) {
			return;
		}
        if (mInterstitialAd != null) {
			loadInterstital();
        }
		loadBanner();
	}

	/**
	 * Sends a stored referral code to the page once, removing it with a synchronous commit. Then
	 * it reports share channels: the base list "FB,DL,EMAIL,LN" gains ",WA" or ",VB" when an
	 * installed app resolves the matching URI, so with only the first resolving the page gets
	 * "FB,DL,EMAIL,LN,WA".
	 */
	public void detectSharingOptions() {
		Context mainContext = mainActivity.getApplicationContext();
		SharedPreferences sp = mainContext.getSharedPreferences("com.pelvarel.dagandroid", MODE_PRIVATE);
		String refCode = sp.getString("refCode", null);
		if (refCode != null) {
			wvDag.evaluateJavascript("userResponseBridge('REFERRER_AVAILABLE'," + JSONObject.quote(refCode) + ");", null);
			sp.edit().remove("refCode").commit();
		}
        String shareOptions = "FB,DL,EMAIL,LN";
		try {
			Intent intent = Intent.parseUri("whatsapp://send?text=https://www.pelvarel.com", Intent.URI_INTENT_SCHEME);
			ComponentName resolvedActivity = intent.resolveActivity(mainContext.getPackageManager());
			if(resolvedActivity != null) shareOptions += ",WA";
		} catch (Exception e) {}

		try {
			Intent intent = Intent.parseUri("viber://forward?text=https://www.pelvarel.com", Intent.URI_INTENT_SCHEME);
			ComponentName resolvedActivity = intent.resolveActivity(mainContext.getPackageManager());
			if(resolvedActivity != null) shareOptions += ",VB";
		} catch (Exception e) {}

		wvDag.evaluateJavascript("userResponseBridge('SHARE_OPTIONS_AVAILABLE','" + shareOptions + "');", null);
	}

	/**
	 * The system back action runs only on the page's start screen; on any other screen the page
	 * gets a HARDWARE_BACK_BUTTON click instead.
	 */
	@Override
	public void onBackPressed() {
		if (wapInterface.screen.equals("startScreen"))
			super.onBackPressed();
		else wvDag.evaluateJavascript("userResponseBridge('BUTTON_CLICKED','HARDWARE_BACK_BUTTON');", null);
	}

	/**
	 * Returns date1 minus date2 in the given unit, truncated by TimeUnit.convert: 90000 ms in
	 * MINUTES gives 1, and the result is negative when date1 is earlier.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillies = date1.getTime() - date2.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	/**
	 * Every path answers the page: without ads or a loaded interstitial it sends
	 * INTERSTITIAL_CLOSED at once, otherwise the dismissal callback set in loadInterstital sends
	 * it.
	 */
	public void AdDisplayOpportunity() {
		if (!hasAds) {
			SendUserResponse("INTERSTITIAL_CLOSED", "null");
			return;
		}

        if (mInterstitialAd != null) {
			mInterstitialAd.show(this);
		} else {
			SendUserResponse("INTERSTITIAL_CLOSED", "null");
		}
	}

	/**
	 * With no ad held, it starts a load and reports failure immediately. Otherwise it shows the
	 * ad; on dismissal it reports whether the reward listener fired and that no rewarded ad is
	 * loaded any more. No next ad is fetched here, so the page must request one with
	 * REQUEST_REWARDED_AD:true.
	 */
	public void showRewardedAd() {
		if (mRewardedAd == null) {
			loadRewarded();
			SendUserResponse("REWARDED_AD_FINISHED", "false");
			return;
		}
		mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				SendUserResponse("REWARDED_AD_FINISHED", "false");
			}

			@Override
			public void onAdShowedFullScreenContent() {
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				mRewardedAd = null;
				SendUserResponse("REWARDED_AD_FINISHED", currentRewardGranted ? "true" : "false");
				SendUserResponse("REWARDED_AD_LOADED", "false");
			}
		});

		mRewardedAd.show(this, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
				// Handle the reward.
				int rewardAmount = rewardItem.getAmount();
				String rewardType = rewardItem.getType();
				currentRewardGranted = true;
			}
		});

	}

	/**
	 * startActivity throws ActivityNotFoundException when no app handles the URL.
	 */
	public void OpenExternalLink(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Queues the URL with the DownloadManager into public Downloads, named after the text
	 * following the last slash plus ".png": ".../img/abc" gives "abc.png", and ".../abc.png" gives
	 * "abc.png.png". Failures are only printed.
	 */
	public void DownloadUrl(String url) {
		Uri source = Uri.parse(url);
			try {
			 DownloadManager.Request request = new DownloadManager.Request(source);
			 request.allowScanningByMediaScanner();
			 request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			 request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                     , source.toString().split("/")[source.toString().split("/").length - 1] + ".png");
			 DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			 dm.enqueue(request);

			} catch (Exception mex) {
			System.out.println(mex.getMessage());
			}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                               @NonNull String[] permissions,
	                               @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Resumes the remembered download only when the write permission in this result was
		// granted for the matching request code.
		if (requestCode == permissionRequest) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];
				if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {
						DownloadUrl(this.downloadUrl);
					}
				}
			}
		}
	}
	/**
	 * JavaScript-facing bridge. notify runs on a WebView background thread, so UI work is posted
	 * with runOnUiThread, while session and screen fields are written directly from that thread.
	 */
	private class WebAppInterface {
		Context context;
		DAGActivity appActivity;
		public String screen = "startScreen";
		WebAppInterface(Context c, DAGActivity a) {
			appActivity = a;
			context = c;
		}

		@JavascriptInterface
		public void notify (final String category) {
            if (category.startsWith("APP_REGISTERED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						appRegistered();
                    }
                });
            } else if (category.startsWith("SESSION_JOINED:")) {
				// Example: "SESSION_JOINED:12:red:true" gives sessionId 12, team "red" and isWatch
				// true; a missing part throws ArrayIndexOutOfBoundsException and a non-numeric id
				// throws NumberFormatException.
				final String[] s = category.split(":");
				sessionId = Integer.parseInt(s[1]);
				team = s[2];
				isWatch = "true".equals(s[3]);
			} else if (category.startsWith("SESSION_LEFT")) {
				sessionId = -1;
				team = null;
				isWatch = false;
			} else if (category.startsWith("SCREEN_ON:")) {
				// Checks for ":ON" anywhere, so "SCREEN_ON:ON" turns it on and "SCREEN_ON:OFF"
				// turns it off.
				final boolean screenOn = category.contains(":ON");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changeScreenOn(screenOn);
					}
				});
			} else if (category.equals("RATE_ON_STORE")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rateOnPlayStore();
					}
				});
			} else if (category.equals("DETECT_SHARING"))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detectSharingOptions();
                    }
                });
            } else if (category.equals("AD_OPPORTUNITY")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						appActivity.AdDisplayOpportunity();
					}
				});
			} else if (category.startsWith("OPEN_EXTERNAL_LINK")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

						// Removes the "OPEN_EXTERNAL_LINK|" prefix wherever it occurs and opens
						// the rest as a URL.
						appActivity.OpenExternalLink(category.replace("OPEN_EXTERNAL_LINK|", ""));
                    }
                });

            } else if (category.equals("REGISTER_FB")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                            LoginManager.getInstance().logInWithReadPermissions(appActivity, Arrays.asList("public_profile"));
					}
				});
            } else if (category.startsWith("SHARE:")) {
				// Payload forms after "SHARE:": "FB|||url" opens the Facebook share dialog,
				// "DL|||url" downloads, and anything else is parsed as an intent URI and started
				// only if some app resolves it.
				final String url = category.replace("SHARE:", "");
				if (!url.startsWith("DL")) { //a uri
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

                            if (url.startsWith("FB|||")) {
                                String fbUrl = url.replace("FB|||", "");
                                try {
                                    ShareLinkContent content = new ShareLinkContent.Builder()
                                            .setContentUrl(Uri.parse(fbUrl))
                                            .build();
                                    ShareDialog.show(mainActivity, content);
                                } catch (Exception e) {}
                            } else {
                                Intent intent;
                                try {
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    ComponentName resolvedActivity = intent.resolveActivity(getPackageManager());
                                    if (resolvedActivity != null) startActivity(intent);
                                } catch (URISyntaxException e) {
                                }
                            }

                        }
					});
				} else { //a dl
					String urlDL = url.replace("DL|||" , "");
					try {
						 Uri.parse(urlDL);
					} catch (Exception e) {

                    }
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// below Android 10 the download needs the storage permission first
							mainActivity.downloadUrl = urlDL;
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(mainActivity,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(mainActivity,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequest);
							} else mainActivity.DownloadUrl(urlDL);
						}
					});
				}
			} else if (category.startsWith("NEW_SCREEN:")) {
				screen = category.replace("NEW_SCREEN:","");
			} else if (category.startsWith("SETUP_ADS")) {
				// Only a payload containing ":false" turns ads off; any other SETUP_ADS message
				// turns them on.
				final boolean value = category.contains(":false") ? false : true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setAdState(value);
					}
				});
			} else if (category.startsWith("REQUEST_REWARDED_AD:")) {
				// ":true" only preloads a rewarded ad; any other payload tries to show one.
				final boolean justLoad = category.contains(":true") ? true : false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (justLoad) loadRewarded();
						else showRewardedAd();
					}
				});
			} else if (category.startsWith("SHOW_GDPR_POPUP")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After the privacy options form closes, ads load if consent now allows it
						// and the page's GDPR button is refreshed.
						UserMessagingPlatform.showPrivacyOptionsForm(
								mainActivity,
								new ConsentForm.OnConsentFormDismissedListener() {
									@Override
									public void onConsentFormDismissed(@Nullable FormError formError) {
										if (formError != null) {
											Log.w("none", String.format("%s: %s",
													formError.getErrorCode(),
													formError.getMessage()));
										}

										if (consentInformation.canRequestAds()) {
											loadAds();
										}

										showGdprButton(isPrivacyOptionsRequired());
									}
								});
					}
				});
			}
		}
	}

	/**
	 * Acts only on the first APP_REGISTERED after a rebuild; if a session was active it sends
	 * TRY_RECOVER_SESSION with JSON such as {"sessionId":12,"team":"red","watch":true}.
	 */
	private void appRegistered() {
		if (registerHandledAfterCrash) return;

		registerHandledAfterCrash = true;

		if (sessionId > -1) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("sessionId", sessionId);
				jo.put("team", team);
				jo.put("watch", isWatch);
				SendUserResponse("TRY_RECOVER_SESSION", jo.toString());
			} catch (Exception e2) {

			}
		}
	}
	/**
	 * Window flag errors are ignored, and the tracked state changes only after a flag call
	 * succeeds.
	 */
	private void changeScreenOn(boolean on) {
		try {
			if (on && !screenOnRequested) {
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				screenOnRequested = true;
			}
			else if (!on && screenOnRequested) {
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				screenOnRequested = false;
			}
		} catch (Exception e) {}
	}

	/**
	 * Delivers a user id stored under "passedUserId" to the page and then removes it, so each
	 * stored id reaches the page once.
	 */
	public void TryPassUserId() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context mainContext = mainActivity.getApplicationContext();
				SharedPreferences sp = mainContext.getSharedPreferences("com.pelvarel.dagandroid", MODE_PRIVATE);
				String userId = sp.getString("passedUserId", null);
				if (userId != null) {
					mainActivity.wvDag.evaluateJavascript("userResponseBridge('PASS_USER_ID'," + JSONObject.quote(userId) + ");", null);
					getApplicationContext().getSharedPreferences("com.pelvarel.dagandroid", MODE_PRIVATE).edit().remove("passedUserId").apply();
				}

			}
		});
	}
	/**
	 * Opens the store app's page for this package and falls back to the web store URL when no app
	 * handles the market link.
	 */
	private void rateOnPlayStore() {
		Context ctx = getApplicationContext();
		final String appPackageName = ctx.getPackageName();

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

}
