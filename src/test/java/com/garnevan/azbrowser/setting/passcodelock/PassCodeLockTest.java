/*
 * Robolectric tests of the passcode flows reached from settings: turning the lock on, changing the
 * code, turning it off, and the unlock screen shown before bookmarks or downloads open. Each test
 * builds a fresh SettingActivity, and helpers take the steps Robolectric leaves to the test: click
 * records the manage screen's for-result request, manage builds that screen from it, type presses
 * keypad digits, and returnToSettings hands the result back. setPassCode chains these to enter a
 * code twice, and savedPassCode reads the stored value straight from default shared preferences.
 */
package com.garnevan.azbrowser.setting.passcodelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.bookmark.BookmarkActivity;
import com.garnevan.azbrowser.download.DownloadActivity;
import com.garnevan.azbrowser.setting.SettingActivity;
import com.garnevan.azbrowser.setting.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PassCodeLockTest {
    /**
     * Keypad button ids indexed by digit, so KEYS[d] is the button for d.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    private SettingActivity settings;
    private SettingFragment fragment;
    private CheckBoxPreference usePassCode;
    private Preference changePassCode;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        fragment = (SettingFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
        usePassCode = (CheckBoxPreference) fragment.findPreference(settings.getString(R.string.prefs_use_passcode_key));
        changePassCode = fragment.findPreference(settings.getString(R.string.prefs_change_passcode_key));
    }

    private static void type(Activity keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns a character into its index, so '7' gives 7; any character outside
            // 0-9 would fall outside the array.
            keyboard.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a settings entry and returns the request for the manage screen it starts. */
    private IntentForResult click(Preference preference) {
        preference.performClick(fragment.getPreferenceScreen());
        // The click only records the request; the test builds the manage activity from it itself.
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PassCodeManageActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private PassCodeManageActivity manage(IntentForResult request) {
        return Robolectric.buildActivity(PassCodeManageActivity.class, request.intent).setup().get();
    }

    private void returnToSettings(IntentForResult request, Activity manage) {
        // The checkbox and change entry update only once this result arrives; clicking alone
        // leaves usePassCode unchecked.
        shadowOf(settings).receiveResult(request.intent, shadowOf(manage).getResultCode(),
                shadowOf(manage).getResultIntent());
    }

    private void setPassCode(String code) {
        IntentForResult request = click(usePassCode);
        PassCodeManageActivity manage = manage(request);
        // The first entry sets the code and the second confirms it; a match finishes the screen
        // with RESULT_OK.
        type(manage, code);
        type(manage, code);
        returnToSettings(request, manage);
    }

    @Test
    public void passCodeSetInSettingsGuardsBookmarks() {
        IntentForResult request = click(usePassCode);
        assertFalse(usePassCode.isChecked());
        PassCodeManageActivity manage = manage(request);
        type(manage, "1234");
        assertEquals(settings.getString(R.string.passcode_re_enter_passcode), text(manage, R.id.top_message));
        // A mismatched confirmation goes back to the first prompt instead of finishing, so the
        // code is then typed twice again.
        type(manage, "1243");
        assertEquals(settings.getString(R.string.passcodelock_prompt_message), text(manage, R.id.top_message));
        assertFalse(manage.isFinishing());
        type(manage, "1234");
        type(manage, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        returnToSettings(request, manage);
        assertTrue(usePassCode.isChecked());
        assertTrue(changePassCode.isEnabled());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a passcode set, opening bookmarks starts the unlock screen for result instead of
        // BookmarkActivity.
        main.findViewById(R.id.tv_action_open_bookmarks).performClick();
        IntentForResult unlockRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PassCodeUnlockActivity.class.getName(), unlockRequest.intent.getComponent().getClassName());
        PassCodeUnlockActivity unlock = Robolectric.buildActivity(PassCodeUnlockActivity.class,
                unlockRequest.intent).setup().get();
        // A wrong code clears the field and keeps the screen open.
        type(unlock, "4321");
        assertEquals("", text(unlock, R.id.pin_code_field));
        assertFalse(unlock.isFinishing());
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
        // MainActivity starts BookmarkActivity only once the unlock result comes back.
        shadowOf(main).receiveResult(unlockRequest.intent, shadowOf(unlock).getResultCode(),
                shadowOf(unlock).getResultIntent());
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheUnlockScreenOpensNothing() {
        setPassCode("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_action_open_downloads).performClick();
        IntentForResult unlockRequest = shadowOf(main).getNextStartedActivityForResult();
        PassCodeUnlockActivity unlock = Robolectric.buildActivity(PassCodeUnlockActivity.class,
                unlockRequest.intent).setup().get();
        unlock.onBackPressed();
        // Discards earlier recorded starts, so the null check below sees only what handling the
        // back-press result starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(unlockRequest.intent, shadowOf(unlock).getResultCode(),
                shadowOf(unlock).getResultIntent());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void notificationTapOpensDownloadsAfterUnlock() {
        setPassCode("1234");
        // Mimics a notification tap: the action string, not a result to a caller, tells the unlock
        // screen to open DownloadActivity itself.
        Intent tap = new Intent(settings, PassCodeUnlockActivity.class).setAction("action.start.downloads.activity");
        PassCodeUnlockActivity unlock = Robolectric.buildActivity(PassCodeUnlockActivity.class, tap).setup().get();
        type(unlock, "1234");
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeAsksOldCodeThenNewOneTwice() {
        setPassCode("1234");
        IntentForResult request = click(changePassCode);
        PassCodeManageActivity manage = manage(request);
        // Changing first asks for the current code; a wrong one keeps the prompt.
        type(manage, "5678");
        assertEquals(settings.getString(R.string.passcodelock_prompt_message), text(manage, R.id.top_message));
        type(manage, "1234");
        assertEquals(settings.getString(R.string.passcode_enter_new_passcode), text(manage, R.id.top_message));
        type(manage, "5678");
        type(manage, "5678");
        // The screen finishes as soon as the new code matches, and the test checks storage without
        // returning a result to settings.
        assertTrue(manage.isFinishing());
        // The saved preference holds the new digits as typed.
        assertEquals("5678", savedPassCode());
    }

    @Test
    public void turningOffAsksForTheCodeAndClearsIt() {
        setPassCode("1234");
        IntentForResult request = click(usePassCode);
        PassCodeManageActivity manage = manage(request);
        // Turning the lock off takes one correct entry, not two.
        type(manage, "1234");
        returnToSettings(request, manage);
        assertFalse(usePassCode.isChecked());
        assertFalse(changePassCode.isEnabled());
        // Off stores an empty string rather than removing the key, since a missing key would read
        // as the null default.
        assertEquals("", savedPassCode());
    }

    private String savedPassCode() {
        return PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.prefs_save_passcode_key), null);
    }
}
