package com.pelvarel.dagandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays Android's and the page's part around DAGActivity under Robolectric: each page that the app
 * loads finishes loading, each script that the app sends to the page is kept in {@link #sent}, and
 * the page's and the host's events reach the app as they would on a device.
 */
@Implements(WebView.class)
public class Host extends ShadowWebView {
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    static final List<String> sent = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        sent.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** Starts DAGActivity from the intent, as Android does, and lets its page load. */
    static ActivityController<DAGActivity> start(Intent intent) {
        ActivityController<DAGActivity> app = Robolectric.buildActivity(DAGActivity.class, intent).setup();
        idle();
        return app;
    }

    /** Runs what the app posted to its main thread, page loads among it. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's {@code Android.notify(category)}. */
    static void notify(DAGActivity activity, String category) throws Exception {
        Object android = shadowOf(activity.wvDag).getJavascriptInterface("Android");
        Method notify = android.getClass().getMethod("notify", String.class);
        notify.setAccessible(true);
        notify.invoke(android, category);
        idle();
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Google Play's broadcast after an install; a null referrer sends none. */
    static void referrer(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (referrer != null) intent.putExtra("referrer", referrer);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static void rotate(ActivityController<DAGActivity> app) {
        Configuration config = new Configuration(app.get().getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        app.configurationChange(config);
        idle();
    }

    /** The page's render process dies the given time on; answers whether the app handled it. */
    static boolean renderProcessGone(DAGActivity activity, Duration later) {
        shadowOf(Looper.getMainLooper()).idleFor(later);
        WebView view = activity.wvDag;
        boolean handled = shadowOf(view).getWebViewClient().onRenderProcessGone(view, new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        });
        idle();
        return handled;
    }

    /** The page's file input opens the chooser; then the chooser answers with the file, or cancels with null. */
    static void chooseFile(DAGActivity activity, Uri file, ValueCallback<Uri[]> page) {
        shadowOf(activity.wvDag).getWebChromeClient().onShowFileChooser(activity.wvDag, page, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(file));
        idle();
    }

    /** The WebView provider's part of a file choice, which Robolectric lacks: the chosen file, or null. */
    @Implements(value = WebViewFactory.class, isInAndroidSdk = false)
    public static class WebViewProvider {
        @Implementation
        protected static WebViewFactoryProvider getProvider() {
            Object statics = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                    new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, parseFileChooserResult, args) ->
                            (int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
            return (WebViewFactoryProvider) Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                    new Class<?>[] {WebViewFactoryProvider.class}, (proxy, getStatics, args) -> statics);
        }
    }
}
