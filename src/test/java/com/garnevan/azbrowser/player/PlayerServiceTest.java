/*
 * Drives MainActivity and the PlayerService it starts under Robolectric, feeding media links
 * through the page's WebViewClient. setUp captures the service intent the activity sends, starts
 * the service with it, finds the page's CustomWebView, and builds a page address on the first host
 * in the whites_host.txt asset. It then waits until Host has loaded its list. Each test sets the
 * new-link action preference ("0" asks, "1" plays, "2" adds), loads links, and checks the floating
 * window's VideoView URI, the service notification and its actions.
 */
package com.garnevan.azbrowser.player;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.browser.CustomWebView;
import com.garnevan.azbrowser.browser.Host;
import com.garnevan.azbrowser.constant.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * Two video links and one audio link; C is the one that is never registered as playable media
     * in the probing test.
     */
    private static final String A = "https://cdn.example.com/a.mp4";
    private static final String B = "https://cdn.example.com/b.mp4";
    private static final String C = "https://cdn.example.com/c.mp3";

    private MainActivity activity;
    private CustomWebView webView;
    private ServiceController<PlayerService> service;
    /**
     * setUp points this at a whitelisted host; a test may replace it before loadPage to act as
     * another site.
     */
    private String page;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(AppConstants.ACTION_START_PLAY_SERVICE, start.getAction());
        // The service gets start id 1 here; later taps from tapAction arrive as start id 2.
        service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);

        FrameLayout launcher = (FrameLayout) activity.findViewById(R.id.launcher);
        // The last CustomWebView among the launcher's children becomes the page that links are fed
        // through.
        for (int i = 0; i < launcher.getChildCount(); i++) {
            if (launcher.getChildAt(i) instanceof CustomWebView) webView = (CustomWebView) launcher.getChildAt(i);
        }
        // Only the first line of the asset is read, trimmed, to form the whitelisted page address.
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("whites_host.txt")));
        page = "https://" + reader.readLine().trim() + "/watch";
        // Host reads its lists on a thread of its own
        Field whiteHosts = Host.class.getDeclaredField("whiteHosts");
        whiteHosts.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (((Set<?>) whiteHosts.get(null)).isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void setNewLinkAction(String action) {
        // commit() writes at once, so the next loadPage already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.prefs_new_link_action_key), action).commit();
    }

    /** Loads the whitelisted page, then lets it request the links, as the WebView would. */
    private void loadPage(String... links) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page start, title and finish come before any link, and the title given here is what
        // the notification shows as its title.
        client.onPageStarted(webView, page, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Clip page");
        client.onPageFinished(webView, page);
        for (String link : links) client.shouldInterceptRequest(webView, link);
    }

    private void idle() {
        // Runs every task waiting on the main looper, such as posted broadcasts and the next
        // queued link.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View floatingWindow() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Looks through the views Robolectric records as added to the WindowManager; null means
        // the floating player has been removed.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view.findViewById(R.id.floating_video_view) != null) return view;
        }
        return null;
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) floatingWindow().findViewById(R.id.floating_video_view));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null once the service has cancelled its notification.
        return shadowOf(manager).getNotification(AppConstants.NOTIFICATION_ID_PLAY_SERVICE);
    }

    /** Sends what a notification action holds to the service, as a tap would. */
    private void tapAction(int index) {
        // The actions are used by index: 0 moves to the previous link, 1 toggles play and pause, 2
        // moves to the next link and 3 closes the player.
        Intent intent = shadowOf(notification().actions[index].actionIntent).getSavedIntent();
        service.withIntent(intent).startCommand(0, 2);
    }

    @Test
    public void foundLinkPlaysInFloatingWindowAndHandledReleasesTheQueuedOne() {
        setNewLinkAction("1");
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(R.string.prefs_floating_size_key), 500).commit();

        // A starts playing at once while B waits until the page's link is handled.
        loadPage(A, B);
        assertEquals(A, video().getVideoURIString());
        assertEquals(500, floatingWindow().getLayoutParams().width);
        assertEquals("Clip page", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        idle(); // the "handled" broadcast makes MainActivity send B
        assertEquals(B, video().getVideoURIString());

        // Action 3 removes both the window and the notification.
        tapAction(3);
        assertNull(floatingWindow());
        assertNull(notification());
    }

    @Test
    public void mediaOnOtherSitesIsProbedAndAShortVideoIdIsPassedBy() {
        setNewLinkAction("1");
        page = "https://127.0.0.1/clips";
        // Registers A with a 1000 ms duration and no preparation delay, so probing finds it
        // playable; C is not registered and fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(A)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The short video-id request and C are both passed by, so only A reaches the player.
        loadPage("https://www.youtube.com/get_video_info?video_id=abc", C, A);
        assertEquals(A, video().getVideoURIString()); // C does not play, so it is not reported
    }

    @Test
    public void addedLinksPlayAtCompletionAndThroughNextAndPrevious() {
        setNewLinkAction("1");
        loadPage(A);
        // From here on, links are added to the list instead of replacing what plays, so A keeps
        // playing after B and C arrive.
        setNewLinkAction("2");
        idle();
        loadPage(B, C);
        idle();
        assertEquals(A, video().getVideoURIString());

        // Finishing A moves on to B; next then gives C and previous goes back to B.
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(B, video().getVideoURIString());
        tapAction(2);
        assertEquals(C, video().getVideoURIString());
        tapAction(0);
        assertEquals(B, video().getVideoURIString());
    }

    @Test
    public void askDialogCancelsPlaysOrAddsAndEachAnswerReleasesTheNextLink() {
        setNewLinkAction("0");
        // Each link raises its own dialog, and idling after each answer brings up the next one.
        loadPage(A, B, C);

        // Cancelling A leaves no player open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(floatingWindow());

        // Playing B opens the window; adding C keeps B on screen until next is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(B, video().getVideoURIString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(B, video().getVideoURIString());
        tapAction(2);
        assertEquals(C, video().getVideoURIString());
    }

    @Test
    public void toolbarHidesWhenSetAndItsButtonsPauseAndClose() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.prefs_auto_hide_popup_toolbar_key), true).commit();
        setNewLinkAction("1");
        loadPage(A);
        View window = floatingWindow();
        View toolbar = window.findViewById(R.id.floating_toolbar);

        // After four seconds of main-looper time the toolbar is gone, and a tap on the video
        // brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, toolbar.getVisibility());
        window.findViewById(R.id.floating_video_view).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        window.findViewById(R.id.btn_floating_play_pause).performClick();
        // Pausing also relabels notification action 1 with the play string.
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(activity.getString(R.string.player_action_play), notification().actions[1].title.toString());

        window.findViewById(R.id.btn_floating_close).performClick();
        assertNull(floatingWindow());
        assertNull(notification());
    }
}
