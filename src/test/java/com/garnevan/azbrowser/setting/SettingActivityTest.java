/*
 * Robolectric tests that change settings the way a user would and then check that each choice
 * takes effect in the browser activity. setUp launches MainActivity, taps its settings entry,
 * captures the for-result intent and builds SettingActivity from it, so each test can later return
 * a result through that same request. The helpers pref, choose and closeSettings work on the
 * fragment found in setting_container. closeSettings must come after the changes so MainActivity
 * receives the settings result, and idle flushes posted main-looper work before the assertions.
 */
package com.garnevan.azbrowser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.download.DownloadService;
import com.garnevan.azbrowser.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private ActivityController<MainActivity> mainController;
    private ActivityController<SettingActivity> settingController;
    /**
     * Kept so closeSettings can deliver SettingActivity's result back to MainActivity under the
     * intent it was started with.
     */
    private IntentForResult request;
    private SettingFragment fragment;

    /** Opens settings from MainActivity's bottom menu. */
    @Before
    public void setUp() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        mainController.get().findViewById(R.id.tv_action_open_setting).performClick();
        request = shadowOf(mainController.get()).getNextStartedActivityForResult();
        // Fails early if the settings entry starts anything other than SettingActivity.
        assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());
        settingController = Robolectric.buildActivity(SettingActivity.class, request.intent).setup();
        fragment = (SettingFragment) settingController.get().getFragmentManager()
                .findFragmentById(R.id.setting_container);
    }

    /**
     * Runs everything queued on the main looper, so posted work such as result handling and dialog
     * dismissals is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks a preference up by the string resource holding its key, so the tests use resource ids
     * instead of literal keys.
     */
    private Preference pref(int keyRes) {
        return fragment.findPreference(fragment.getString(keyRes));
    }

    /** Opens a list entry's dialog and taps an item. */
    private void choose(int keyRes, int index) {
        pref(keyRes).performClick(fragment.getPreferenceScreen());
        // The most recently shown dialog, which is the one the preference click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // index is passed as both position and id; with a null view the list's item click listener
        // gets only these numbers.
        dialog.getListView().performItemClick(null, index, index);
        // The tap posts this dismiss on the dialog's view, which the test looper does not run.
        dialog.dismiss();
        idle();
    }

    /** Leaves settings by the up arrow and hands its result to MainActivity. */
    private void closeSettings() {
        SettingActivity settings = settingController.get();
        // Simulates the up arrow through the home menu item; the assertion checks that this alone
        // finishes settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // Robolectric does not route a finished activity's result, so the code and data are handed
        // to MainActivity by hand.
        shadowOf(mainController.get()).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        idle();
    }

    @Test
    public void searchEngineTextSizeAndAdBlockReachTheBrowser() throws Exception {
        MainActivity main = mainController.get();
        WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.launcher)).getChildAt(0);
        String adUrl = "http://doubleclick.net/ad.js";
        // Ad block is on by default; the host list loads on a background thread.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, adUrl) == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        // Entries are picked by list position, search engine 5 and text size 4; the assertions
        // below expect these to give the DuckDuckGo query URL and a text zoom of 150.
        choose(R.string.prefs_search_engine_key, 5);
        choose(R.string.prefs_text_size_key, 4);
        // Clicking toggles the ad-block checkbox from its default on to off.
        pref(R.string.prefs_using_ad_block_key).performClick(fragment.getPreferenceScreen());
        closeSettings();

        EditText address = (EditText) main.findViewById(R.id.input_web_url);
        address.setText("kittens");
        // Sends GO as if from the keyboard; a plain word goes through the chosen engine's query
        // URL.
        main.onEditorAction(address, EditorInfo.IME_ACTION_GO, null);
        assertEquals("https://duckduckgo.com/?q=kittens", shadowOf(webView).getLastLoadedUrl());
        assertEquals(150, webView.getSettings().getTextZoom());
        // null now means the request passes through, so ad block was switched off.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, adUrl));

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.list_suggestions);
        // Measures and lays out the grid at a fixed 480x800 so the RecyclerView creates child
        // views; before layout getChildAt returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Child 5 matches search engine index 5 chosen above, so it shows img_chosen while child 0
        // hides it.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_chosen).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.img_chosen).getVisibility());
    }

    @Test
    public void lightThemeRecreatesSettingsAndBrowserInIt() {
        SettingActivity darkSettings = settingController.get();
        MainActivity darkMain = mainController.get();
        assertEquals(View.VISIBLE, darkMain.findViewById(R.id.img_earth).getVisibility());

        // Theme index 1 recreates SettingActivity at once, so the controller now returns a new
        // instance.
        choose(R.string.prefs_app_theme_key, 1);
        SettingActivity lightSettings = settingController.get();
        assertNotSame(darkSettings, lightSettings);
        // A light_gray container background shows the recreated screen uses the light theme.
        assertEquals(ContextCompat.getColor(lightSettings, R.color.light_gray), ((ColorDrawable)
                lightSettings.findViewById(R.id.setting_container).getBackground()).getColor());

        // The result makes MainActivity recreate too; img_earth hidden and a tab count of 1 show
        // the light layout with one tab.
        closeSettings();
        MainActivity lightMain = mainController.get();
        assertNotSame(darkMain, lightMain);
        assertEquals(View.GONE, lightMain.findViewById(R.id.img_earth).getVisibility());
        assertEquals("1", ((TextView) lightMain.findViewById(R.id.tab_num)).getText().toString());
    }

    @Test
    public void chosenSaveFolderBecomesTheDownloadDefault() {
        Preference folder = pref(R.string.prefs_store_directory_key);
        folder.performClick(fragment.getPreferenceScreen());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The new-folder button opens a second dialog over the picker, so the latest dialog is now
        // the name prompt.
        picker.findViewById(R.id.btn_new_directory).performClick();
        AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) newFolder.findViewById(R.id.edit_value)).setText("mine");
        newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the picker refresh its current-directory label to the newly made folder.
        idle();
        String path = ((TextView) picker.findViewById(R.id.tv_current_directory)).getText().toString();
        assertTrue(path, path.endsWith("/mine"));
        // Confirming the picker writes the path as the preference summary, checked below.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(path, folder.getSummary());

        Application app = RuntimeEnvironment.getApplication();
        // Utils may start more than one service, so the loop skips intents until it reaches
        // DownloadService.
        Utils.startDownload(app, "file.bin", "http://127.0.0.1/file.bin", "application/octet-stream", 10);
        Intent intent = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // create() only runs onCreate, so onStartCommand is called directly; the service then
        // shows a dialog whose save path must contain the chosen folder.
        Robolectric.buildService(DownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);
        idle();
        TextView savePath = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_save_path);
        assertTrue(savePath.getText().toString(), savePath.getText().toString().contains(path));
    }
}
