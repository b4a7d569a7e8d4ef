/*
 * Builds the settings screen from R.xml.preferences and registers the fragment itself as listener
 * on each preference it looks up. Accepted changes, except text size, are reported through
 * AnalyticsUtils, and keys not matched are refused. The passcode checkbox is never toggled
 * directly: a click opens PassCodeManageActivity, and only a RESULT_OK reply makes
 * updatePasscodeState reread the stored flag. onCreate has to inject preferenceManager before
 * setupPreferences, which reads it.
 */
package com.garnevan.azbrowser.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.setting.passcodelock.PassCodeManageActivity;
import com.garnevan.azbrowser.utils.AnalyticsUtils;

import javax.inject.Inject;

public class SettingFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Taken from getActivity() in onCreate; it is the Context for analytics calls and intents, and
     * the activity recreated on a theme change.
     */
    private Activity activity;
    /**
     * Kept so that onPreferenceChange can show a newly chosen directory as its summary.
     */
    private DirectoryPreference directoryPreference;

    @Inject
    AppPreferenceManager preferenceManager;

    /**
     * Both passcode items are kept so that updatePasscodeState can set them from the stored
     * passcode flag.
     */
    private CheckBoxPreference passcodeCheckBox;
    private Preference changePasscodePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because setupPreferences reads preferenceManager straight away.
        AzBrowserApp.getAppComponent().inject(this);
        // The preference tree has to be loaded before findPreference can return anything.
        addPreferencesFromResource(R.xml.preferences);
        activity = getActivity();

        setupPreferences();
    }

    private void setupPreferences() {
        // Each lookup uses a key string from resources; a key missing from the XML gives null, and
        // the next call then throws.
        directoryPreference = (DirectoryPreference) findPreference(getString(R.string.prefs_store_directory_key));
        // The summary starts as the saved directory and is replaced in onPreferenceChange when a
        // new one is chosen.
        directoryPreference.setSummary(preferenceManager.getSavedDirectory());
        directoryPreference.setOnPreferenceChangeListener(this);

        passcodeCheckBox = (CheckBoxPreference) findPreference(getString(R.string.prefs_use_passcode_key));
        // The change listener refuses the checkbox's own toggle, while the click listener starts
        // the passcode flow.
        passcodeCheckBox.setOnPreferenceChangeListener(this);
        passcodeCheckBox.setOnPreferenceClickListener(this);

        changePasscodePreference = findPreference(getString(R.string.prefs_change_passcode_key));
        changePasscodePreference.setOnPreferenceClickListener(this);

        Preference textSizePreference = findPreference(getString(R.string.prefs_text_size_key));
        textSizePreference.setOnPreferenceChangeListener(this);

        Preference enableAdBlockPreference = findPreference(getString(R.string.prefs_using_ad_block_key));
        enableAdBlockPreference.setOnPreferenceChangeListener(this);

        Preference searchEnginePreference = findPreference(getString(R.string.prefs_search_engine_key));
        searchEnginePreference.setOnPreferenceChangeListener(this);

        Preference newLinkActionPreference = findPreference(getString(R.string.prefs_new_link_action_key));
        newLinkActionPreference.setOnPreferenceChangeListener(this);

        Preference autoHidePopupToolbarPreference = findPreference(getString(R.string.prefs_auto_hide_popup_toolbar_key));
        autoHidePopupToolbarPreference.setOnPreferenceChangeListener(this);

        Preference showDownloadedThumbPreference = findPreference(getString(R.string.prefs_show_downloaded_files_thumb_key));
        showDownloadedThumbPreference.setOnPreferenceChangeListener(this);

        Preference appThemePreference = findPreference(getString(R.string.prefs_app_theme_key));
        appThemePreference.setOnPreferenceChangeListener(this);

        // The checkbox is set from AppPreferenceManager, not from its own persisted value.
        updatePasscodeState();
    }

    /**
     * Changing the passcode is enabled only while a passcode is in use.
     */
    private void updatePasscodeState() {
        boolean usePassCode = preferenceManager.getUsePassCode();
        passcodeCheckBox.setChecked(usePassCode);
        changePasscodePreference.setEnabled(usePassCode);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.equals(getString(R.string.prefs_app_theme_key))) {
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_APP_THEME + newValue);
            activity.recreate();
        } else if (key.equals(getString(R.string.prefs_show_downloaded_files_thumb_key))) {
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_SHOW_DOWNLOADS_THUMBNAIL + newValue);
        } else if (key.equals(getString(R.string.prefs_auto_hide_popup_toolbar_key))) {
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_AUTO_HIDE_POPUP_TOOLBAR + newValue);
        } else if (key.equals(getString(R.string.prefs_new_link_action_key))) {
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_ACTION_WHEN_FOUND_LINK + newValue);
        } else if (key.equals(getString(R.string.prefs_search_engine_key))) {
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_SEARCH_ENGINE + newValue);
        } else if (key.equals(getString(R.string.prefs_using_ad_block_key))) {
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_USING_AD_BLOCK + newValue);
        } else if (key.equals(getString(R.string.prefs_store_directory_key))) {
            // Unlike the other events, this one does not append the new value to the action.
            AnalyticsUtils.send(activity, AnalyticsUtils.CATEGORY_CHANGE_SETTING, AnalyticsUtils.ACTION_CHANGE_SAVE_DIRECTORY);
            // String.valueOf turns a null value into the text "null" instead of throwing.
            directoryPreference.setSummary(String.valueOf(newValue));
        } else if (!key.equals(getString(R.string.prefs_text_size_key))) {
            // The passcode checkbox and any other key are not changed here
            return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(getString(R.string.prefs_use_passcode_key))) {
            boolean usePassCode = preferenceManager.getUsePassCode();
            // A passcode in use is removed, otherwise a new one is set.
            int manageAction = usePassCode ? AppConstants.PASSCODE_MANAGE_ACTION_DISABLE
                    : AppConstants.PASSCODE_MANAGE_ACTION_ENABLE;
            Intent intent = new Intent(activity, PassCodeManageActivity.class);
            intent.putExtra(AppConstants.PASSCODE_MANAGE_ACTION, manageAction);
            // The request code is matched in onActivityResult to refresh the passcode state.
            startActivityForResult(intent, AppConstants.PASSCODE_MANAGE_REQUEST_CODE);
        } else if (key.equals(getString(R.string.prefs_change_passcode_key))) {
            Intent intent = new Intent(activity, PassCodeManageActivity.class);
            intent.putExtra(AppConstants.PASSCODE_MANAGE_ACTION, AppConstants.PASSCODE_MANAGE_ACTION_CHANGE);
            // This uses the same request code as enable and disable, so onActivityResult refreshes
            // the state after any of the three actions.
            startActivityForResult(intent, AppConstants.PASSCODE_MANAGE_REQUEST_CODE);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled passcode screen leaves the checkbox and the change item as they were.
        if (requestCode == AppConstants.PASSCODE_MANAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updatePasscodeState();
        }
        // The superclass receives every result, the passcode result included.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
