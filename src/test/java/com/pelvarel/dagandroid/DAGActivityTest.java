/*
 * Robolectric tests that drive DAGActivity through Host, which records every script the app
 * evaluates in the static Host.sent list and makes each page load finish. Each test starts the
 * activity, plays the page's Android.notify calls or a host event (install referrer, back key,
 * render process death, rotation, file chooser), and then checks the userResponseBridge scripts
 * sent back, the started intents, the downloads, the preferences or the views. Host.sent, the
 * shared preferences, DAGActivity.mainActivity and the Facebook profile are static or
 * process-wide, so tests clear or reset them before measuring.
 */
package com.pelvarel.dagandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.Profile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.class, Host.WebViewProvider.class}, instrumentedPackages = "com.pelvarel.dagandroid")
public class DAGActivityTest {
    // Sixty-one seconds is past a full minute. A render process death 30 seconds on is expected to
    // go unhandled, while one a minute on makes the app rebuild the page.
    private static final Duration A_MINUTE_ON = Duration.ofSeconds(61);
    private static final String PAGE = "file:///android_asset/dag/index.html";

    // Uses the launcher intent, runs the lifecycle to resumed and idles the main looper, so the
    // first page load and its answers have happened before the test goes on.
    private static DAGActivity start() {
        return Host.start(Host.LAUNCHER).get();
    }

    /** What the app sends to the page for the page's call. */
    private static List<String> call(DAGActivity activity, String category) throws Exception {
        Host.sent.clear();
        Host.notify(activity, category);
        return new ArrayList<>(Host.sent);
    }

    // The payload is inserted raw, so it carries its own quoting. For example,
    // bridge("SET_DEFAULT_LANG", "'en'") gives userResponseBridge('SET_DEFAULT_LANG','en'); while
    // JSON payloads pass double-quoted strings.
    private static String bridge(String category, String payload) {
        return "userResponseBridge('" + category + "'," + payload + ");";
    }

    // This is the preference file the app is expected to write; tests look in it for passedUserId
    // and hasAds.
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvarel.dagandroid", Context.MODE_PRIVATE);
    }

    /** Installs an app that takes VIEW links of the scheme. */
    private static ComponentName installAppFor(String scheme) {
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    // Each call consumes one started intent and gives null when none is left, so each start is
    // seen only once.
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsThePageAboveTheBannerAndAnswersItsLoad() {
        Host.sent.clear();
        DAGActivity activity = start();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.wvDag.getLayoutParams();
        assertEquals(R.id.publisherAdView, params.getRule(RelativeLayout.ABOVE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publisherAdView).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(PAGE, shadowOf(activity.wvDag).getLastLoadedUrl());
        assertEquals(List.of(bridge("SET_DEFAULT_LANG", "'en'"), bridge("TOGGLE_GDPR_OPTION", "false")),
                Host.sent.subList(Host.sent.indexOf(bridge("SET_DEFAULT_LANG", "'en'")), Host.sent.size()));
    }

    @Test
    public void deepLinkIsHandedToThePageOnce() {
        // Cleared before start, because start itself records the load answers this test looks for.
        Host.sent.clear();
        DAGActivity activity = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pelvarel.com/join/5"))).get();
        // The link is expected as a JSON string with its slashes escaped as backslash-slash.
        assertTrue(Host.sent.contains(bridge("URL_AVAILABLE", "\"https:\\/\\/www.pelvarel.com\\/join\\/5\"")));
        Host.sent.clear();
        // The page rebuilt after the crash gets its language again but no URL_AVAILABLE, so the
        // link is used up by the first load.
        Host.renderProcessGone(activity, A_MINUTE_ON);
        assertTrue(Host.sent.contains(bridge("SET_DEFAULT_LANG", "'en'")));
        assertFalse(Host.sent.toString().contains("URL_AVAILABLE"));
    }

    @Test
    public void selfReferralReachesTheRunningPageAtOnce() {
        // A referral whose source is self goes to the running page as PASS_USER_ID with the term
        // as its value, and nothing is stored for later.
        start();
        Host.sent.clear();
        Host.referrer("utm_source=self&utm_term=42");
        assertEquals(List.of(bridge("PASS_USER_ID", "\"42\"")), Host.sent);
        assertFalse(preferences().contains("passedUserId"));
    }

    @Test
    public void selfReferralWithNoPageRunningWaitsForTheNextPageLoadOnly() {
        // Clearing the static activity reference makes the app see no running page; otherwise one
        // left from an earlier test would receive the referral.
        DAGActivity.mainActivity = null; // no page runs in this process yet
        Host.referrer(null);
        Host.referrer("utm_source=self&utm_term=%20");
        // Neither a broadcast without a referrer nor a term that is only an encoded space may
        // store anything.
        assertTrue(preferences().getAll().isEmpty());

        Host.referrer("utm_source=self&utm_term=42");
        Host.sent.clear();
        DAGActivity activity = start();
        assertTrue(Host.sent.contains(bridge("PASS_USER_ID", "\"42\"")));
        Host.sent.clear();
        // After the crash reload the stored id is not sent again, so it is expected to be removed
        // once delivered.
        Host.renderProcessGone(activity, A_MINUTE_ON);
        assertFalse(Host.sent.toString().contains("PASS_USER_ID"));
    }

    @Test
    public void otherReferrerIsHandedOnOnceWithTheSharingOptions() throws Exception {
        DAGActivity activity = start();
        Host.referrer("utm_source=friend&utm_term=7");
        // The other referrer is handed over with the first sharing query only. The base options
        // are FB, DL, EMAIL and LN, and WA and VB are appended once apps taking whatsapp and viber
        // links are installed.
        assertEquals(List.of(bridge("REFERRER_AVAILABLE", "\"utm_source=friend&utm_term=7\""),
                bridge("SHARE_OPTIONS_AVAILABLE", "'FB,DL,EMAIL,LN'")), call(activity, "DETECT_SHARING"));
        installAppFor("whatsapp");
        installAppFor("viber");
        assertEquals(List.of(bridge("SHARE_OPTIONS_AVAILABLE", "'FB,DL,EMAIL,LN,WA,VB'")), call(activity, "DETECT_SHARING"));
    }

    @Test
    public void sharesGoToTheAppThatTakesThem() throws Exception {
        DAGActivity activity = start();
        Host.notify(activity, "SHARE:FB|||https://www.pelvarel.com/game");
        // A FB share is expected to start a chooser whose wrapped intent is a SEND carrying the
        // shared link as text.
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.pelvarel.com/game", send.getStringExtra(Intent.EXTRA_TEXT));

        Host.notify(activity, "SHARE:whatsapp://send?text=hi");
        // No app takes whatsapp links at this point, so nothing may be started.
        assertNull(started(activity));
        installAppFor("mailto");
        Host.notify(activity, "SHARE:mailto:friend@example.com");
        Intent mail = started(activity);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:friend@example.com"), mail.getData());
    }

    @Test
    public void pictureIsDownloadedAndDownloadedAgainWhenStorageIsGranted() throws Exception {
        DAGActivity activity = start();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        Host.notify(activity, "SHARE:DL|||https://www.pelvarel.com/pictures/42");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse("https://www.pelvarel.com/pictures/42"), request.getUri());
        // The file name is expected to be the last path segment plus .png, for example 42 becomes
        // 42.png under the Download folder.
        assertTrue(request.getDestination().getPath().endsWith("/Download/42.png"));

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied permission must not enqueue a retry, so the count stays at 1. A grant enqueues
        // the same picture a second time.
        activity.onRequestPermissionsResult(activity.permissionRequest, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, downloads.getRequestCount());
        activity.onRequestPermissionsResult(activity.permissionRequest, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.parse("https://www.pelvarel.com/pictures/42"), shadowOf(downloads.getRequest(1)).getUri());
    }

    @Test
    public void externalLinkIsOpened() throws Exception {
        DAGActivity activity = start();
        Host.notify(activity, "OPEN_EXTERNAL_LINK|https://www.pelvarel.com/rules");
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.pelvarel.com/rules"), view.getData());
    }

    @Test
    public void ratingOpensTheStoreAppElseTheStorePage() throws Exception {
        DAGActivity activity = start();
        // With activity checking on, starting an intent that nothing resolves fails. Removing the
        // store app therefore forces the fallback to the store web page, which resolves through
        // the https handler installed above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName store = installAppFor("market");
        installAppFor("https");
        Host.notify(activity, "RATE_ON_STORE");
        assertEquals(Uri.parse("market://details?id=com.pelvarel.dagandroid"), started(activity).getData());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(store);
        Host.notify(activity, "RATE_ON_STORE");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvarel.dagandroid"), started(activity).getData());
    }

    @Test
    public void backKeyClosesTheAppOnTheStartScreenOnly() throws Exception {
        DAGActivity activity = start();
        Host.notify(activity, "NEW_SCREEN:game");
        Host.sent.clear();
        // On any screen but startScreen, back is passed to the page as a button click and the
        // activity stays open. On startScreen it finishes instead.
        Host.back(activity);
        assertEquals(List.of(bridge("BUTTON_CLICKED", "'HARDWARE_BACK_BUTTON'")), Host.sent);
        assertFalse(activity.isFinishing());
        Host.notify(activity, "NEW_SCREEN:startScreen");
        Host.back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenIsKeptOnWhileThePageAsks() throws Exception {
        DAGActivity activity = start();
        Host.notify(activity, "SCREEN_ON:ON");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Host.notify(activity, "SCREEN_ON:OFF");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void crashedPageIsRecreatedInPlaceAndRecoversTheSession() throws Exception {
        DAGActivity activity = start();
        WebView crashed = activity.wvDag;
        ViewGroup parent = (ViewGroup) crashed.getParent();
        int index = parent.indexOfChild(crashed);
        // The colon fields map onto the recovery JSON: 7 becomes sessionId, red becomes team and
        // true becomes watch.
        Host.notify(activity, "SESSION_JOINED:7:red:true");
        // Before any crash, registration recovers nothing.
        assertEquals(List.of(), call(activity, "APP_REGISTERED"));
        assertFalse(Host.renderProcessGone(activity, Duration.ofSeconds(30)));
        assertSame(crashed, activity.wvDag);

        assertTrue(Host.renderProcessGone(activity, A_MINUTE_ON));
        WebView page = activity.wvDag;
        assertNotSame(crashed, page);
        assertSame(page, parent.getChildAt(index));
        assertEquals(R.id.wvDAG, page.getId());
        assertEquals(R.id.publisherAdView, ((RelativeLayout.LayoutParams) page.getLayoutParams()).getRule(RelativeLayout.ABOVE));
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertEquals(List.of(bridge("TRY_RECOVER_SESSION", "{\"sessionId\":7,\"team\":\"red\",\"watch\":true}")),
                call(activity, "APP_REGISTERED"));

        Host.notify(activity, "SESSION_LEFT");
        Host.renderProcessGone(activity, A_MINUTE_ON);
        // After SESSION_LEFT the session is forgotten, so a later rebuilt page gets no recovery.
        assertEquals(List.of(), call(activity, "APP_REGISTERED"));
    }

    @Test
    public void interstitialClosesWithAdsOnAndOff() throws Exception {
        DAGActivity activity = start();
        assertEquals(List.of(bridge("INTERSTITIAL_CLOSED", "null")), call(activity, "AD_OPPORTUNITY"));
        assertEquals(List.of(bridge("INTERSTITIAL_CLOSED", "null")), call(activity, "AD_OPPORTUNITY"));
        // Two opportunities are expected to log two lines under the tag TAG, one each. Once ads
        // are off, the page is still told the interstitial closed so it is not left waiting.
        assertEquals("each opportunity shows an ad", 2, ShadowLog.getLogsForTag("TAG").size());
        Host.notify(activity, "SETUP_ADS:false");
        assertEquals(List.of(bridge("INTERSTITIAL_CLOSED", "null")), call(activity, "AD_OPPORTUNITY"));
    }

    @Test
    public void rewardedAdIsLoadedThenShown() throws Exception {
        DAGActivity activity = start();
        // Before anything is loaded, the false request is expected to answer that the rewarded ad
        // finished with false.
        assertTrue(call(activity, "REQUEST_REWARDED_AD:false").contains(bridge("REWARDED_AD_FINISHED", "false")));
        Host.notify(activity, "REQUEST_REWARDED_AD:false");
        assertEquals(List.of(bridge("REWARDED_AD_LOADED", "true")), call(activity, "REQUEST_REWARDED_AD:true"));
        // After a load is reported, the next false request answers finished true, then loaded
        // false, in that order.
        assertEquals(List.of(bridge("REWARDED_AD_FINISHED", "true"), bridge("REWARDED_AD_LOADED", "false")),
                call(activity, "REQUEST_REWARDED_AD:false"));
    }

    @Test
    public void adsOffIsKeptAcrossStartsUntilTurnedOn() throws Exception {
        ActivityController<DAGActivity> app = Host.start(Host.LAUNCHER);
        Host.notify(app.get(), "SETUP_ADS:false");
        assertEquals(View.GONE, app.get().findViewById(R.id.publisherAdView).getVisibility());
        // The first activity is fully destroyed, so the second start reads the ads setting only
        // from what was stored.
        app.pause().stop().destroy();

        DAGActivity activity = start();
        AdView banner = activity.findViewById(R.id.publisherAdView);
        assertEquals(View.GONE, banner.getVisibility());
        // With ads off at start, the banner stays hidden and no listener is set, so no banner load
        // is started.
        assertNull(banner.getAdListener());
        Host.notify(activity, "SETUP_ADS:true");
        assertTrue(preferences().getBoolean("hasAds", false));
        assertTrue(banner.getAdListener() != null);
    }

    @Test
    public void privacyOptionsAreShownAndTheButtonToggled() throws Exception {
        assertEquals(List.of(bridge("TOGGLE_GDPR_OPTION", "false")), call(start(), "SHOW_GDPR_POPUP"));
    }

    @Test
    public void facebookSignInAnswersWithTheProfileOrCancels() throws Exception {
        DAGActivity activity = start();
        assertEquals(List.of(bridge("REGISTER_FB_CANCELED", "null")), call(activity, "REGISTER_FB"));
        Profile.setCurrentProfile(new Profile("1001", "Ana", "Lee", "Ana Lee"));
        try {
            assertEquals(List.of(bridge("REGISTER_FB_SUCCESS", "[\"1001\",\"Ana\"]")), call(activity, "REGISTER_FB"));
            // The post runs during the idle inside the next notify, after the sign-in starts but
            // before its answer, so that answer must be the error.
            new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(null)); // signed out before the answer
            assertEquals(List.of(bridge("REGISTER_FB_ERROR", "null")), call(activity, "REGISTER_FB"));
        } finally {
            // Profile is static, so it is reset to keep later tests signed out.
            Profile.setCurrentProfile(null);
        }
    }

    @Test
    public void chosenFileReachesThePageAndCancelGivesNull() {
        DAGActivity activity = start();
        List<Uri[]> page = new ArrayList<>();
        Host.chooseFile(activity, Uri.parse("content://media/7"), page::add);
        Host.chooseFile(activity, null, page::add);
        // The page gets an array with the chosen Uri, wrapped in a list only for comparison, and
        // it gets null when the chooser is cancelled.
        assertEquals(List.of(Uri.parse("content://media/7")), List.of(page.get(0)));
        assertNull(page.get(1));
    }

    @Test
    public void rotationLoadsTheBannerAgainWhenAdsAreOn() throws Exception {
        ActivityController<DAGActivity> app = Host.start(Host.LAUNCHER);
        AdView banner = app.get().findViewById(R.id.publisherAdView);
        AdListener loaded = banner.getAdListener();
        // The banner listener is replaced only when ads are on, so it serves as the sign that the
        // banner loaded again.
        Host.rotate(app);
        assertNotSame(loaded, banner.getAdListener());
        Host.notify(app.get(), "SETUP_ADS:false");
        loaded = banner.getAdListener();
        Host.rotate(app);
        assertSame(loaded, banner.getAdListener());
    }

    @Test
    public void dateDifferenceIsTheFirstLessTheSecondInTheUnit() {
        // The result is 0 minus 2 hours and 1 millisecond in hours. The extra millisecond shows
        // that the expected result is truncated toward zero, giving -2 rather than -3.
        assertEquals(-2, DAGActivity.getDateDiff(new Date(0), new Date(TimeUnit.HOURS.toMillis(2) + 1), TimeUnit.HOURS));
    }
}
