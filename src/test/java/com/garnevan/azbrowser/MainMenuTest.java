/*
 * Robolectric tests that drive MainActivity through its overflow menu, bottom menu, back key, web
 * view callbacks, startup dialogs and intro screen, and check the intents, toasts, window flags
 * and analytics hits that result. Each test calls start(), which builds and resumes the activity,
 * takes the WebView from the launcher container and discards the one service started at launch, so
 * later service checks see only what the test caused. visit() loads a URL and then reports it
 * through the web view client, which makes the activity treat it as the current page. Analytics
 * runs in dry-run mode, and awaitHit polls the log for each hit.
 */
package com.garnevan.azbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevan.azbrowser.download.DownloadActivity;
import com.garnevan.azbrowser.download.DownloadService;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The page the home button loads; on it the save action is refused.
     */
    private static final String HOME = "file:///android_asset/HOME_PAGE.html";
    /**
     * A loopback URL that the activity treats as an ordinary page, so it can be saved and is
     * reported to analytics.
     */
    private static final String PAGE = "http://127.0.0.1/docs/page";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() {
        // Hits are logged instead of sent; the log is how a test sees them reach Google Analytics.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        // With the overlay permission granted, startup shows no permission dialog; the overlay
        // test clears this before calling start().
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so menus and views are
        // ready when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The WebView is found as child 0 of the launcher container; the tests depend on that
        // position.
        webView = (WebView) ((ViewGroup) main.findViewById(R.id.launcher)).getChildAt(0);
        // Dropping this launch-time service is what lets savePageIsRefusedOnTheHomePage expect
        // null from the next call.
        shadowOf(main).getNextStartedService(); // PlayerService
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static String key(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Loads a page as the web view client reports it. */
    private void visit(String url) {
        webView.loadUrl(url);
        // Reporting the start through the client is what records the URL as the current page,
        // which save, bookmarks and analytics read.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** Opens the overflow menu and taps its row; returns the row's label. */
    private String overflow(int row) {
        // Clicking the menu item opens a popup whose content is a ListView; its adapter builds the
        // rows.
        shadowOf(main).clickMenuItem(R.id.action_show_menu);
        ListAdapter rows = ((ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getAdapter();
        // The row view is built before the click, so the label returned is the action taken: in
        // mobile mode row 1 reads "Desktop mode" and switches to it.
        TextView label = (TextView) rows.getView(row, null, null);
        label.performClick();
        return label.getText().toString();
    }

    private boolean fullScreen() {
        // Full screen is read as the FLAG_FULLSCREEN bit of the window's layout flags.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static void awaitHit(String category, String action) throws InterruptedException {
        String hit = "ea=" + action + ", ec=" + category + ",";
        // The hit can be logged after the triggering call returns, so the log is polled every 20
        // ms for up to 10 seconds before the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.contains("Would have sent hit") && item.msg.contains(hit)) return;
            }
            assertTrue("no hit " + hit, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void overflowMenuSavesThePageSwitchesDesktopModeAndFullScreen() {
        start();
        // The current page must be an ordinary URL, not the home page, for the save row to start a
        // download.
        visit(PAGE);
        assertEquals("Save page", overflow(0));
        Intent save = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), save.getComponent().getClassName());
        assertEquals(PAGE, save.getStringExtra("extra.download.downloadUrl"));
        // The saved name is the URL's last path segment with ".html" added: "page" becomes
        // "page.html".
        assertEquals("page.html", save.getStringExtra("extra.save.name"));
        assertEquals("text/html", save.getStringExtra("extra.mime.type"));

        // The mobile agent is kept so the second toggle can be checked to restore it exactly.
        String mobileAgent = webView.getSettings().getUserAgentString();
        assertEquals("Desktop mode", overflow(1));
        assertTrue(webView.getSettings().getUserAgentString().contains("X11"));
        assertEquals("Mobile mode", overflow(1));
        assertEquals(mobileAgent, webView.getSettings().getUserAgentString());

        // Row 2 toggles full screen and its label flips with the window flag.
        assertEquals("Full screen", overflow(2));
        assertTrue(fullScreen());
        assertEquals("Exit full screen", overflow(2));
        assertFalse(fullScreen());
    }

    @Test
    public void savePageIsRefusedOnTheHomePage() {
        start();
        // Right after start() the current page is the home page, so the save row starts no service
        // and only shows a toast.
        overflow(0);
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals("The home page cannot be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomMenuOpensHomePageFeedbackStoreAndDownloads() {
        start();
        visit(PAGE);
        // The home button loads the asset home page even when another page is current.
        main.findViewById(R.id.tv_action_open_homepage).performClick();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

        main.findViewById(R.id.tv_action_send_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Feedback goes out as a SENDTO intent with bare mailto data, so any mail app can take it.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        main.findViewById(R.id.tv_action_rate).performClick();
        // The rate button opens the store page for the app's own package id.
        assertEquals("market://details?id=com.garnevan.azbrowser",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.img_action_open_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheOpenBottomMenuOnly() {
        start();
        main.findViewById(R.id.img_action_show_bottom_menu).performClick();
        // Running posted work here lets the bottom menu finish showing before the back key
        // arrives.
        ShadowLooper.idleMainLooper();
        // A full key press, down then up, is sent as the system would deliver it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The second idle lets the menu finish hiding before its visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_popup_menu_layout).getVisibility());
        // Back is used up by closing the menu, so the activity does not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void adHostsGetAnEmptyResponseAndAdLinksAToast() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String ad = "http://ads.yahoo.com/banner.js";
        WebResourceResponse response;
        long end = System.currentTimeMillis() + 10000; // Host reads ads_host.txt on a thread
        // Until the host list has loaded, an ad host gets null like any other request, so the test
        // polls until a response appears.
        while ((response = client.shouldInterceptRequest(webView, ad)) == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The blocking response has an empty body: the first read already returns -1.
        assertEquals(-1, response.getData().read());
        // A host not on the list is passed through with null, letting the web view load it
        // normally.
        assertNull(client.shouldInterceptRequest(webView, PAGE));

        // Returning true keeps the web view from opening the ad link, and the toast names its
        // host.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.doubleclick.net/click"));
        assertEquals("Blocked an ad from doubleclick.net", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webVideoGoesFullScreenAndBack() {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Each slot counts how often one video's hide callback runs: slot 0 for the first video,
        // slot 1 for the second.
        final int[] hidden = new int[2];
        View video = new FrameLayout(main);
        chrome.onShowCustomView(video, () -> hidden[0]++);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The video is placed in a container added to the decor view, so its grandparent is the
        // decor view itself.
        assertSame(decor, video.getParent().getParent());
        assertTrue(video.getKeepScreenOn());
        assertTrue(fullScreen());

        // A second video while one is shown is refused at once.
        chrome.onShowCustomView(new FrameLayout(main), () -> hidden[1]++);
        // The refused video's callback runs once at once, while the first video stays shown.
        assertEquals(1, hidden[1]);

        // Hiding detaches the video, clears keep-screen-on, calls the first video's callback
        // exactly once and leaves full screen.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertFalse(video.getKeepScreenOn());
        assertEquals(1, hidden[0]);
        assertFalse(fullScreen());
    }

    @Test
    public void overlayPermissionDialogAsksForThePermissionOrClosesTheApp() {
        // Without the overlay permission, start() shows the permission dialog instead of
        // continuing.
        ShadowSettings.setCanDrawOverlays(false);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The settings screen is opened for the app's own package, and for a result, so the
        // activity can check again on return.
        assertEquals("package:com.garnevan.azbrowser", request.intent.getDataString());

        // Back without the permission: asked again; Cancel closes the browser.
        shadowOf(main).receiveResult(request.intent, 0, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void desktopModeAndTheShownPageOutliveAThemeChange() {
        start();
        // Desktop mode is switched on before the page is visited, so both must survive the
        // recreation.
        overflow(1);
        visit(PAGE);
        main.findViewById(R.id.tv_action_open_setting).performClick();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // A new theme value stored before RESULT_OK comes back from settings is what makes the
        // activity recreate itself.
        prefs().putString(key(R.string.prefs_app_theme_key), "1").commit();
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        // controller.get() returns the recreated activity; the webView field is not refreshed, so
        // the next check reads the view captured before the change.
        main = controller.get(); // recreated, showing the same tab
        // The recreated activity starts its launch service again; it is discarded so the save
        // check below sees only the download.
        shadowOf(main).getNextStartedService(); // PlayerService

        assertTrue(webView.getSettings().getUserAgentString().contains("X11"));
        overflow(0);
        // Saving from the recreated activity still sends the page visited before the theme change.
        assertEquals(PAGE, shadowOf(main).getNextStartedService().getStringExtra("extra.download.downloadUrl"));
    }

    @Test
    public void upgradersAreAskedToRateAndSisterAppUsersOnlyGetTheirOwnDialog() {
        // With both version preferences at 5, startup treats this run as an update, as the dialog
        // title checked next shows.
        prefs().putInt(key(R.string.prefs_first_installed_version_key), 5)
                .putInt(key(R.string.prefs_last_installed_version_key), 5).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks for updating", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.garnevan.azbrowser",
                shadowOf(main).getNextStartedActivity().getDataString());
        // The first activity is fully torn down before a second one is started in the same test.
        controller.pause().stop().destroy();

        PackageInfo cine = new PackageInfo();
        cine.packageName = "com.garnevan.browser";
        // Installing a package under this name makes startup show the sister app's welcome dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cine);
        prefs().putInt(key(R.string.prefs_last_installed_version_key), 5).commit();
        // Counting dialogs before the start checks that exactly one new dialog appears, so the
        // rate dialog is not shown as well.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Welcome, Cine Browser user",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void introShowsOnTheFirstOpenOnlyAndReportsHowItWasLeft() throws Exception {
        start();
        // On the first open the activity starts IntroActivity.
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is built from the very intent the activity sent, so it runs with the same
        // extras.
        IntroActivity screen = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        screen.findViewById(R.id.intro_done).performClick();
        assertTrue(screen.isFinishing());
        // Leaving by the done button is reported as "see all"; leaving by back is reported as "not
        // see all".
        awaitHit("WATCH INTRO", "see all");
        Robolectric.buildActivity(IntroActivity.class, intro).setup().get().onBackPressed();
        awaitHit("WATCH INTRO", "not see all");

        controller.pause().stop().destroy();
        // A second start in the same test starts no activity, so the intro shows on the first open
        // only.
        start();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageVisitsReachGoogleAnalyticsAsDomainThenAsUrl() throws Exception {
        start();
        // Two visits on one host yield a hit with category BROWSER and the host as action, and a
        // hit with the host as category and the full URL as action.
        visit(PAGE);
        visit("http://127.0.0.1/other");
        awaitHit("BROWSER", "127.0.0.1");
        awaitHit("127.0.0.1", "http://127.0.0.1/other");
    }
}
