/*
 * Typed access to the app's default SharedPreferences, one getter and usually a setter per
 * setting, with each key read from a string resource and each default supplied at the read site.
 * Writes go through the private save helpers, which apply asynchronously. Boolean one-shot flags
 * default to true and their setters can only store false. A few choice settings are kept as
 * strings and parsed to int on read, with different recovery when the stored text is not a number.
 */
package com.garnevan.azbrowser.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.utils.Utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppPreferenceManager {
    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    private final Context context;

    @Inject
    AppPreferenceManager(@NonNull Context context) {
        // This is the same store the framework preference screens write to by default, so values
        // set there are read here.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    private void saveBoolean(@NonNull String key, boolean value) {
        // apply updates memory at once and writes to disk in the background without reporting
        // failure, so a read right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void saveInt(@NonNull String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void saveFloat(@NonNull String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    private void saveString(@NonNull String key, @Nullable String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stays true until setFirstOpenApp is called; nothing here can set it back to true. The other
     * first-time and notify flags follow the same pattern.
     */
    public boolean getFirstOpenApp() {
        return preferences.getBoolean(context.getString(R.string.prefs_first_open_app_key), true);
    }

    public void setFirstOpenApp() {
        saveBoolean(context.getString(R.string.prefs_first_open_app_key), false);
    }

    public boolean getFirstShowFloating() {
        return preferences.getBoolean(context.getString(R.string.prefs_first_show_floating_key), true);
    }

    public void setFirstShowFloating() {
        saveBoolean(context.getString(R.string.prefs_first_show_floating_key), false);
    }

    public boolean getUseDesktopUserAgent() {
        // Defaults to false, unlike the one-shot flags.
        return preferences.getBoolean(context.getString(R.string.prefs_request_desktop_site_key), false);
    }

    public void setUseDesktopUserAgent(boolean isUseDesktopUserAgent) {
        saveBoolean(context.getString(R.string.prefs_request_desktop_site_key), isUseDesktopUserAgent);
    }

    public boolean getFirstShowTouchIntro() {
        return preferences.getBoolean(context.getString(R.string.prefs_show_touch_control_intro_key), true);
    }

    public void setFirstShowTouchIntro() {
        saveBoolean(context.getString(R.string.prefs_show_touch_control_intro_key), false);
    }

    public void setFloatingSize(int floatingSize) {
        saveInt(context.getString(R.string.prefs_floating_size_key), floatingSize);
    }

    public int getFloatingSize() {
        // Default is two thirds of the screen width, never below the minimum floating width
        // dimension; e.g. 1080 px wide gives 720, and 1000 px gives 666 from integer division. It
        // is computed on every call but used only when nothing is stored.
        int defaultFloatingWidth = Math.max(Utils.getDisplayMetrics(context).widthPixels * 2 / 3, context.getResources().getDimensionPixelOffset(R.dimen.min_floating_width));
        return preferences.getInt(context.getString(R.string.prefs_floating_size_key), defaultFloatingWidth);
    }

    public void setBrightnessScreen(float brightnessScreen) {
        saveFloat(context.getString(R.string.prefs_screen_brightness_key), brightnessScreen);
    }

    public float getBrightnessScreen() {
        // Default 0.5 when no brightness has been saved.
        return preferences.getFloat(context.getString(R.string.prefs_screen_brightness_key), 0.5f);
    }

    public int getFirstInstalledVersion() {
        // -1 marks that no version has been recorded yet; the last installed version uses the same
        // default.
        return preferences.getInt(context.getString(R.string.prefs_first_installed_version_key), -1);
    }

    public void setFirstInstalledVersion(int firstInstalledVersion) {
        saveInt(context.getString(R.string.prefs_first_installed_version_key), firstInstalledVersion);
    }

    public int getLastInstalledVersion() {
        return preferences.getInt(context.getString(R.string.prefs_last_installed_version_key), -1);
    }

    public void setLastInstalledVersion(int lastInstalledVersion) {
        saveInt(context.getString(R.string.prefs_last_installed_version_key), lastInstalledVersion);
    }

    public boolean getFirstTimeFromCine() {
        return preferences.getBoolean(context.getString(R.string.prefs_first_time_from_cine_key), true);
    }

    public void setFirstTimeFromCine() {
        saveBoolean(context.getString(R.string.prefs_first_time_from_cine_key), false);
    }

    /**
     * Read-only here: this class has no setter for this key.
     */
    public boolean getUseAdBlock() {
        return preferences.getBoolean(context.getString(R.string.prefs_using_ad_block_key), true);
    }

    public int getSearchEngine() {
        int searchEngine = 0;
        try {
            // The value is kept as a string, so it is parsed; a non-numeric value such as abc is
            // replaced in storage by 0 and 0 is returned.
            searchEngine = Integer.parseInt(preferences.getString(context.getString(R.string.prefs_search_engine_key), "0"));
        } catch (NumberFormatException e) {
            setSearchEngine(0);
        }
        return searchEngine;
    }

    public String getBaseSearchUrl() {
        String baseUrl;
        // Codes 1 to 7 pick the listed engines; 0 and any other code, say 9, fall back to
        // SEARCH_ENGINE_GOOGLE.
        switch (getSearchEngine()) {
            case 1:
                baseUrl = AppConstants.SEARCH_ENGINE_YAHOO;
                break;
            case 2:
                baseUrl = AppConstants.SEARCH_ENGINE_BING;
                break;
            case 3:
                baseUrl = AppConstants.SEARCH_ENGINE_YANDEX;
                break;
            case 4:
                baseUrl = AppConstants.SEARCH_ENGINE_BAIDU;
                break;
            case 5:
                baseUrl = AppConstants.SEARCH_ENGINE_DUCKDUCKGO;
                break;
            case 6:
                baseUrl = AppConstants.SEARCH_ENGINE_ASK;
                break;
            case 7:
                baseUrl = AppConstants.SEARCH_ENGINE_STARTPAGE;
                break;
            default:
                baseUrl = AppConstants.SEARCH_ENGINE_GOOGLE;
                break;
        }
        return baseUrl;
    }

    public void setSearchEngine(int numberOfSearchEngine) {
        // Stored as a string so the parse in getSearchEngine reads it back.
        saveString(context.getString(R.string.prefs_search_engine_key), String.valueOf(numberOfSearchEngine));
    }

    public int getNewLinkAction() {
        int newLinkAction = 0;
        try {
            // Same string-and-parse pattern as the search engine, including writing 0 back when
            // the stored text is not a number.
            newLinkAction = Integer.parseInt(preferences.getString(context.getString(R.string.prefs_new_link_action_key), "0"));
        } catch (NumberFormatException e) {
            setNewLinkAction(0);
        }
        return newLinkAction;
    }

    public void setNewLinkAction(int numberOfAction) {
        saveString(context.getString(R.string.prefs_new_link_action_key), String.valueOf(numberOfAction));
    }

    public boolean getAutoHidePopupToolbar() {
        return preferences.getBoolean(context.getString(R.string.prefs_auto_hide_popup_toolbar_key), false);
    }

    public String getSavedDirectory() {
        // Falls back to the default save directory constant when none is stored.
        return preferences.getString(context.getString(R.string.prefs_store_directory_key), AppConstants.DEFAULT_SAVE_DIRECTORY);
    }

    public void setSavedDirectory(String savedDirectory) {
        saveString(context.getString(R.string.prefs_store_directory_key), savedDirectory);
    }

    public boolean getShowPreviousThumb() {
        return preferences.getBoolean(context.getString(R.string.prefs_show_downloaded_files_thumb_key), true);
    }

    public boolean getUsePassCode() {
        return preferences.getBoolean(context.getString(R.string.prefs_use_passcode_key), false);
    }

    public void setUsePassCode(boolean use) {
        saveBoolean(context.getString(R.string.prefs_use_passcode_key), use);
    }

    public String getSavedPassCode() {
        // An empty string is returned when no passcode has been saved.
        return preferences.getString(context.getString(R.string.prefs_save_passcode_key), "");
    }

    public void setSavedPassCode(String savedPassCode) {
        saveString(context.getString(R.string.prefs_save_passcode_key), savedPassCode);
    }

    public boolean getHideStatusBarEnabled() {
        return preferences.getBoolean(context.getString(R.string.prefs_hide_status_bar), false);
    }

    public void setHideStatusBarEnabled(boolean hideStatusBarEnabled) {
        saveBoolean(context.getString(R.string.prefs_hide_status_bar), hideStatusBarEnabled);
    }

    public int getAppTheme() {
        int theme = 0;
        try {
            // Unlike the search engine, a malformed theme value is left in storage, so each read
            // falls back to 0 again.
            theme = Integer.parseInt(preferences.getString(context.getString(R.string.prefs_app_theme_key), "0"));
        } catch (NumberFormatException ignored) {
        }
        return theme;
    }

    public boolean getNotifyVimeoVideo() {
        return preferences.getBoolean(context.getString(R.string.prefs_vimeo_key), true);
    }

    public void setNotifyVimeoVideo() {
        saveBoolean(context.getString(R.string.prefs_vimeo_key), false);
    }

    public int getTextSize() {
        int textSize = 100;
        try {
            // Default and fallback are both 100; like the theme, a bad stored value is not
            // rewritten.
            textSize = Integer.parseInt(preferences.getString(context.getString(R.string.prefs_text_size_key), "100"));
        } catch (NumberFormatException ignored) {
        }
        return textSize;
    }
}
