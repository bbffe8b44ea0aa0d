package com.pelvarel.dagandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The app's start: {@code mvn -q test -Dtest=LaunchApp -Dcalls=FILE [-Dlink=URL]}.
 * Starts DAGActivity from its launcher intent (from a VIEW intent of the link, when given), lets the
 * page load, then takes each line of FILE as the page's {@code Android.notify(line)}, except for
 * the host's events: BACK (the back key), REFERRER [text] (the install-referrer broadcast), ROTATE,
 * CRASH (the page's render process gone, a minute on), FILE [uri] (the page's file input, and the
 * file chosen, or none), GRANT (storage permission granted) and RESTART. Prints what the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.class, Host.WebViewProvider.class}, instrumentedPackages = "com.pelvarel.dagandroid")
public class LaunchApp {
    private int downloads;
    private AdListener bannerListener;
    private String state = "";

    @Test
    public void run() throws Exception {
        String link = System.getProperty("link");
        Intent intent = link == null ? Host.LAUNCHER : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<DAGActivity> app = Host.start(intent);
        report(app.get());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            String[] event = line.split(" ", 2);
            String argument = event.length > 1 ? event[1] : null;
            DAGActivity activity = app.get();
            switch (event[0]) {
                case "BACK": Host.back(activity); break;
                case "REFERRER": Host.referrer(argument); break;
                case "ROTATE": Host.rotate(app); break;
                case "CRASH": Host.renderProcessGone(activity, Duration.ofSeconds(61)); break;
                case "FILE":
                    Host.chooseFile(activity, argument == null ? null : Uri.parse(argument),
                            files -> System.out.println("page's file input got " + Arrays.toString(files)));
                    break;
                case "GRANT":
                    activity.onRequestPermissionsResult(activity.permissionRequest,
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
                    break;
                case "RESTART":
                    app.pause().stop().destroy();
                    app = Host.start(Host.LAUNCHER);
                    break;
                default: Host.notify(activity, line);
            }
            report(app.get());
        }
    }

    /** Prints what the app sent to the page, the activities it started, and what else it changed. */
    private void report(DAGActivity activity) {
        Host.sent.forEach(System.out::println);
        Host.sent.clear();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent shown = Intent.ACTION_CHOOSER.equals(started.getAction())
                    ? started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : started;
            System.out.println("started " + (shown == started ? "" : "chooser for ") + shown.toUri(0));
        }
        ShadowDownloadManager downloadManager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        for (; downloads < downloadManager.getRequestCount(); downloads++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloadManager.getRequest(downloads));
            System.out.println("download " + request.getUri() + " to " + request.getDestination());
        }
        AdListener listener = ((AdView) activity.findViewById(R.id.publisherAdView)).getAdListener();
        if (listener != null && listener != bannerListener) System.out.println("banner ad loaded");
        bannerListener = listener;
        boolean screenOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        boolean banner = activity.findViewById(R.id.publisherAdView).getVisibility() == View.VISIBLE;
        String now = (activity.isFinishing() ? "app closed; " : "") + "banner " + (banner ? "shown" : "hidden")
                + "; screen kept on " + screenOn;
        if (!now.equals(state)) System.out.println(state = now);
    }
}
