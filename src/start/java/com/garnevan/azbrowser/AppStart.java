/*
 * The start: Robolectric is this app's host here. Launches the app as Android would (the
 * application from the manifest, then MainActivity from the launcher intent, or from a VIEW intent
 * for the URL given as the first argument), lets it settle, prints what the main screen shows and
 * exits. JUnit only carries Robolectric's sandbox; this is not one of the tests.
 */
package com.garnevan.azbrowser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public class AppStart {

    public static void main(String[] args) {
        // Robolectric loads Host in its own class loader, so the URL goes through a system property.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.url", args[0]);
        }
        Result result = new JUnitCore().run(Host.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @org.junit.Test
        public void launch() {
            String url = System.getProperty("start.url");
            Intent intent = url == null
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent)
                    .setup().get();
            // Robolectric's WebView renders nothing and calls no client back: the host does what a
            // real WebView would for the page the tab was asked to load.
            WebView webView = activity.tabManager.getItem(activity.tabManager.getCurrentPosition());
            String loadedUrl = shadowOf(webView).getLastLoadedUrl();
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onPageStarted(webView, loadedUrl, null);
            client.onPageFinished(webView, loadedUrl);
            ShadowLooper.idleMainLooper();

            String[] engines = activity.getResources().getStringArray(R.array.pref_search_engine_options);
            System.out.println("Address bar:    " + activity.mInputWebUrl.getText()
                    + " (hint: " + activity.mInputWebUrl.getHint() + ")");
            System.out.println("Tabs:           " + activity.mTabNumber.getText());
            System.out.println("Home page:      "
                    + (activity.mHomePageLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            System.out.println("Loaded URL:     " + loadedUrl);
            System.out.println("Search engine:  "
                    + engines[activity.mPreferenceManager.getSearchEngine()] + " (checked)");
        }
    }
}
