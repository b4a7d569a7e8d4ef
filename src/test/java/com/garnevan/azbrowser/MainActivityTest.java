/*
 * Drives MainActivity under Robolectric through launch intents, the address bar, the home engine
 * grid, the tab screen and the long-press menu, checking its views and what the WebView shadow
 * recorded. Robolectric's WebView calls no client back, so started and finished feed the page
 * callbacks by hand. The tab screen is built from the intent MainActivity started for result, and
 * its result is handed back through receiveResult. Each test calls start once, which builds a
 * fresh activity and drains the main looper.
 */
package com.garnevan.azbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevan.azbrowser.download.DownloadService;
import com.garnevan.azbrowser.multitab.TabManagerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page loaded when nothing else is asked for: a launcher start, a refused javascript URI,
     * and the fresh tab left by clearing all tabs.
     */
    private static final String HOME = "file:///android_asset/HOME_PAGE.html";
    private MainActivity main;

    /**
     * Makes Settings.canDrawOverlays report true, so any overlay-permission check such as
     * PermissionUtils makes counts as granted.
     */
    @Before
    public void allowOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void start(Intent intent) {
        // setup() runs the activity through create, start and resume, and the idle call after it
        // runs whatever those steps posted.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView web() {
        return main.tabManager.getCurrentWebView();
    }

    private String loaded() {
        // The last URL handed to loadUrl on the current tab. The hand-fed page callbacks do not
        // change it.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView only creates child views during layout, so it is measured and laid out at
        // exactly 480 by 2000 pixels. getChildCount and getChildAt then see the bound rows, as the
        // nine-tile grid check relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Types into the address bar and presses Go, as the keyboard does. */
    private void submit(String text) {
        // Focus comes first and is drained so the bar is in editing state, as it is when a user
        // types.
        main.mInputWebUrl.requestFocus();
        idle();
        main.mInputWebUrl.setText(text);
        main.mInputWebUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** The page load callbacks the real WebView gives its client. */
    private void started(String url) {
        // Hands the client the start of a page load, as a real WebView would.
        shadowOf(web()).getWebViewClient().onPageStarted(web(), url, null);
    }

    private void finished(String url) {
        shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
    }

    // ---- start

    @Test
    public void launcherShowsHomePageWithEngineGridTabCountAndToolbar() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(HOME, loaded());
        assertEquals(View.VISIBLE, main.mHomePageLayout.getVisibility());
        assertEquals(View.VISIBLE, main.mDefaultSearchContainer.getVisibility());
        assertEquals(View.VISIBLE, main.mBottomToolbar.getVisibility());
        assertEquals("1", main.mTabNumber.getText().toString());
        RecyclerView grid = laidOut(main.mRecyclerView);
        assertEquals(9, grid.getChildCount()); // eight engines and the gift tile of the loaded ad
        // The first tile is Google, and its chosen mark shows it as the default engine.
        assertEquals("Google", ((TextView) grid.getChildAt(0).findViewById(R.id.simple_text_view)).getText());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_chosen).getVisibility());
    }

    @Test
    public void viewIntentOpensItsUrl() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/page")));
        // A VIEW intent at launch and one delivered later through onNewIntent both load their URL
        // into the current tab.
        assertEquals("https://127.0.0.1/page", loaded());
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/new")));
        assertEquals("http://127.0.0.1/new", loaded());
    }

    @Test
    public void javascriptUriIsRefusedAtStartAndWhileRunning() {
        // The scheme is refused whatever its letter case: launch falls back to HOME, and a later
        // intent leaves the page already loaded.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("JavaScript:alert(1)")));
        assertEquals(HOME, loaded());
        web().loadUrl("http://127.0.0.1/shown");
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("javascript:alert(2)")));
        assertEquals("http://127.0.0.1/shown", loaded());
    }

    // ---- address bar and toolbar

    @Test
    public void addressBarSearchesOrLoadsAndToolbarFollowsThePage() {
        start(new Intent(Intent.ACTION_MAIN));
        submit("cute cats");
        // Text that is not an address becomes a Google search, with the space encoded as %20.
        assertEquals("https://www.google.com/search?q=cute%20cats", loaded());
        submit("127.0.0.1/a b");
        String url = "http://127.0.0.1/ab";
        assertEquals(url, loaded());
        assertEquals(View.VISIBLE, main.mBottomToolbar.getVisibility());
        submit("https://127.0.0.1/x");
        assertEquals("https://127.0.0.1/x", loaded());

        // The address bar shows the URL of the page that started, even though the last loadUrl was
        // the https one.
        started(url);
        assertEquals(url, main.mInputWebUrl.getText().toString());
        assertEquals(View.VISIBLE, main.mLauncher.getVisibility());
        assertEquals(View.VISIBLE, main.mLoadPageProgress.getVisibility());
        assertEquals(View.VISIBLE, main.mImgCancelClear.getVisibility());
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 60);
        // CustomProgressBar has no getter, so its private progress field is read directly; 60 from
        // the chrome client lands there unchanged.
        assertEquals(60, (int) ReflectionHelpers.getField(main.mLoadPageProgress, "progress"));
        main.mImgCancelClear.performClick(); // stops the load, keeps the address
        assertEquals(url, main.mInputWebUrl.getText().toString());

        // Back history must be reported before the page finishes for the back button to show.
        shadowOf(web()).setCanGoBack(true);
        finished(url);
        assertEquals(View.GONE, main.mLoadPageProgress.getVisibility());
        assertEquals(View.VISIBLE, main.mImgReload.getVisibility());
        assertEquals(View.GONE, main.mImgCancelClear.getVisibility());
        assertEquals(View.VISIBLE, main.mImgWebNavBack.getVisibility());
        main.mImgReload.performClick();
        // Reload and back each reach the WebView exactly once.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        main.mImgWebNavBack.performClick();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());

        main.mInputWebUrl.requestFocus(); // editing: cancel clears the text
        main.mImgCancelClear.performClick();
        assertEquals("", main.mInputWebUrl.getText().toString());
    }

    // ---- home grid

    @Test
    public void choosingAnEngineOnTheGridStoresItForLaterSearches() {
        start(new Intent(Intent.ACTION_MAIN));
        RecyclerView grid = laidOut(main.mRecyclerView);
        // Tile 2 is Bing. Tapping its logo stores it as the default and reports that in a toast.
        grid.getChildAt(2).findViewById(R.id.img_search_engine_logo).performClick();
        assertEquals("Bing is now the default search engine", ShadowToast.getTextOfLatestToast());
        // Laid out again so the tiles are rebound and the chosen mark has moved from Google to
        // Bing.
        grid = laidOut(grid);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_chosen).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.img_chosen).getVisibility());
        submit("kittens");
        // Later searches use Bing's URL pattern.
        assertEquals("http://www.bing.com/search?q=kittens", loaded());
    }

    // ---- tabs

    private TabManagerActivity openTabs() {
        main.mTabNumberContainer.performClick();
        // Robolectric only records the start, so the test builds the tab screen itself from the
        // same intent.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TabManagerActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(TabManagerActivity.class, request.intent).setup().get();
    }

    private void back(TabManagerActivity tabs) {
        // Delivers the tab screen's result code and data to MainActivity as the answer to the
        // request openTabs made.
        shadowOf(main).receiveResult(new Intent(main, TabManagerActivity.class),
                shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
    }

    private static RecyclerView rows(TabManagerActivity tabs) {
        return laidOut((RecyclerView) tabs.findViewById(R.id.tab_list));
    }

    @Test
    public void tabScreenListsOpensClosesAddsAndClearsTabs() {
        start(new Intent(Intent.ACTION_MAIN));
        WebView first = web();
        TabManagerActivity tabs = openTabs();
        assertEquals(1, rows(tabs).getChildCount());
        shadowOf(tabs).clickMenuItem(R.id.action_add);
        back(tabs);
        // Adding a tab makes it current: the count becomes 2, and its new WebView is the first
        // child of mLauncher.
        assertEquals("2", main.mTabNumber.getText().toString());
        WebView second = web();
        assertNotSame(first, second);
        assertSame(second, main.mLauncher.getChildAt(0));

        second.loadUrl("http://127.0.0.1/two");
        tabs = openTabs();
        RecyclerView list = rows(tabs);
        // A tab that only had loadUrl, with no page callbacks, is listed by its URL and still gets
        // a thumbnail.
        assertEquals("http://127.0.0.1/two",
                ((TextView) list.getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.tab_thumb)).getDrawable());
        // Tapping the first row's thumbnail switches back to the first tab.
        list.getChildAt(0).findViewById(R.id.tab_thumb).performClick();
        back(tabs);
        assertSame(first, main.mLauncher.getChildAt(0));

        tabs = openTabs();
        rows(tabs).getChildAt(1).findViewById(R.id.tab_close).performClick();
        assertEquals("1", ((TextView) tabs.findViewById(R.id.tab_num)).getText().toString());
        // The back press finishes the tab screen with its result, which back then delivers.
        tabs.onBackPressed();
        back(tabs);
        assertEquals("1", main.mTabNumber.getText().toString());
        assertSame(first, main.mLauncher.getChildAt(0));

        tabs = openTabs();
        // Clearing all tabs leaves one new tab on HOME rather than none.
        shadowOf(tabs).clickMenuItem(R.id.action_clear_all);
        back(tabs);
        assertEquals("1", main.mTabNumber.getText().toString());
        assertNotSame(first, web());
        assertEquals(HOME, loaded());
    }

    @Test
    public void closingATabKeepsTheRightTabCurrent() {
        start(new Intent(Intent.ACTION_MAIN));
        // tabs A, B, C with B current
        for (int i = 0; i < 2; i++) {
            TabManagerActivity tabs = openTabs();
            shadowOf(tabs).clickMenuItem(R.id.action_add);
            back(tabs);
        }
        WebView c = web();
        TabManagerActivity tabs = openTabs();
        rows(tabs).getChildAt(1).findViewById(R.id.tab_thumb).performClick();
        back(tabs);
        WebView b = web();

        tabs = openTabs();
        // Closing A, before the current tab, keeps B current.
        rows(tabs).getChildAt(0).findViewById(R.id.tab_close).performClick(); // before current
        tabs.onBackPressed();
        back(tabs);
        assertSame(b, main.mLauncher.getChildAt(0));

        tabs = openTabs();
        // Closing the current tab B, which is not last, makes the following tab C current and
        // leaves one tab.
        rows(tabs).getChildAt(0).findViewById(R.id.tab_close).performClick(); // current, not last
        tabs.onBackPressed();
        back(tabs);
        assertSame(c, main.mLauncher.getChildAt(0));
        assertEquals("1", main.mTabNumber.getText().toString());
    }

    // ---- long press

    private ListView longPress(String url, int type) {
        // Long-pressing a hit of the given type opens a dialog whose list_actions view holds the
        // action labels.
        main.onLongPressOnWebView(url, type);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return (ListView) dialog.findViewById(R.id.list_actions);
    }

    private static void choose(ListView actions, String label) {
        for (int i = 0; i < actions.getCount(); i++) {
            if (label.equals(actions.getItemAtPosition(i))) {
                // Clicks the first row whose label matches; a missing label fails the test with
                // the label named.
                actions.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    private Intent nextDownload() {
        Intent intent;
        do {
            // Each call takes the next recorded service start, so starts of other services are
            // skipped until the DownloadService one.
            intent = shadowOf(main).getNextStartedService();
        } while (!DownloadService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private String clipboard() {
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void longPressOnALinkOrImageOffersItsActions() throws Exception {
        // A loopback server on port 0 gets a free port. The title mixes % and + to show the copied
        // title comes back unchanged.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<html><head><title>Linked page: 100% + more</title></head></html>".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            start(new Intent(Intent.ACTION_MAIN));
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";

            choose(longPress(link, WebView.HitTestResult.SRC_ANCHOR_TYPE), "Copy link address");
            assertEquals(link, clipboard());
            ListView actions = longPress(link, WebView.HitTestResult.SRC_ANCHOR_TYPE);
            // linkTitle stays null until the title arrives. The loop checks every 20 ms for at
            // most 10 s, draining the main looper each time so work posted back can run.
            long end = System.currentTimeMillis() + 10000;
            while (ReflectionHelpers.getField(main, "linkTitle") == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle();
            }
            choose(actions, "Copy link title");
            assertEquals("Linked page: 100% + more", clipboard());
            choose(longPress(link, WebView.HitTestResult.SRC_ANCHOR_TYPE), "Save link");
            // /page served as text/html is saved as page.html with the text/html type.
            Intent save = nextDownload();
            assertEquals("action.start.download.downloadUrl", save.getAction());
            assertEquals(link, save.getStringExtra("extra.download.downloadUrl"));
            assertEquals("page.html", save.getStringExtra("extra.save.name"));
            assertEquals("text/html", save.getStringExtra("extra.mime.type"));
            // Opening in a new tab adds a second tab, which becomes current and loads the link.
            choose(longPress(link, WebView.HitTestResult.SRC_ANCHOR_TYPE), "Open link in new tab");
            assertEquals("2", main.mTabNumber.getText().toString());
            assertEquals(link, loaded());

            String image = "http://127.0.0.1/img/cat";
            choose(longPress(image, WebView.HitTestResult.IMAGE_TYPE), "Save image");
            save = nextDownload();
            assertEquals("cat.jpg", save.getStringExtra("extra.save.name"));
            assertEquals("image/*", save.getStringExtra("extra.mime.type"));
            // Opening an image loads it in the current tab, so the count stays at 2.
            choose(longPress(image, WebView.HitTestResult.IMAGE_TYPE), "Open image");
            assertEquals(image, loaded());
            assertEquals("2", main.mTabNumber.getText().toString());
        } finally {
            // Stopped in finally, with no delay, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
