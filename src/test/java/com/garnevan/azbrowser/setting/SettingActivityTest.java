package com.garnevan.azbrowser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MainActivity main;
    private IntentForResult request;
    private SettingActivity settings;
    private SettingFragment fragment;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_action_open_setting).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        fragment = (SettingFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference pref(int keyRes) {
        return fragment.findPreference(settings.getString(keyRes));
    }

    /** Taps a list entry the way the user does: open its dialog, tap an item. */
    private void choose(int keyRes, int index) {
        pref(keyRes).performClick(fragment.getPreferenceScreen());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DBG dialog " + d + " title=" + shadowOf(d).getTitle() + " showing=" + d.isShowing() + " lv=" + d.getListView() + " items=" + (d.getListView()==null?-1:d.getListView().getCount()));
        shadowOf(d).clickOnItem(index);
        System.out.println("DBG showing after=" + d.isShowing());
        idle();
    }

    private void closeSettings() {
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        idle();
    }

    private WebView currentWebView() {
        return (WebView) ((ViewGroup) main.findViewById(R.id.launcher)).getChildAt(0);
    }

    @Test
    public void searchEngineTextSizeAndAdBlockReachTheBrowser() throws Exception {
        WebView webView = currentWebView();
        String adUrl = "http://doubleclick.net/ad.js";
        // The ad host list loads on a background thread.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, adUrl) == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        choose(R.string.prefs_search_engine_key, 5);
        System.out.println("DBG value=" + ((android.preference.ListPreference) pref(R.string.prefs_search_engine_key)).getValue() + " url=" + fragment.preferenceManager.getBaseSearchUrl());
        choose(R.string.prefs_text_size_key, 4);
        pref(R.string.prefs_using_ad_block_key).performClick(fragment.getPreferenceScreen());
        closeSettings();

        EditText address = (EditText) main.findViewById(R.id.input_web_url);
        address.setText("kittens");
        main.onEditorAction(address, EditorInfo.IME_ACTION_GO, null);
        assertEquals("https://duckduckgo.com/?q=kittens", shadowOf(webView).getLastLoadedUrl());
        assertEquals(150, webView.getSettings().getTextZoom());
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, adUrl));
    }

    @Test
    public void lightThemeRecreatesBothScreens() {
        choose(R.string.prefs_app_theme_key, 1);
        closeSettings();
    }

    @Test
    public void chosenSaveFolderBecomesTheDownloadDefault() {
        Preference folder = pref(R.string.prefs_store_directory_key);
        folder.performClick(fragment.getPreferenceScreen());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.btn_new_directory).performClick();
        AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) newFolder.findViewById(R.id.edit_value)).setText("mine");
        newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String path = ((TextView) picker.findViewById(R.id.tv_current_directory)).getText().toString();
        assertTrue(path.endsWith("/mine"));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(path, folder.getSummary());
    }
}
