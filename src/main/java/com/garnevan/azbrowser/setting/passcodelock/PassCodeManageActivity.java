/*
 * Runs the screens that set, remove or change the app passcode, on top of the keypad from
 * PassCodeKeyboardActivity. onCreate reads the requested action from the launching intent's
 * extras. Each finished entry then reaches onPinLockInserted, which reads and clears the field and
 * checks it against the stored passcode or against a pending first entry. A change first checks
 * the current code and then switches this same screen into the set flow, so the new code is typed
 * twice like a fresh one. Setting or removing a code writes the preference and tells
 * DownloadService through applyUsePassCode.
 */
package com.garnevan.azbrowser.setting.passcodelock;

import android.content.Intent;
import android.os.Bundle;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.download.DownloadService;

public class PassCodeManageActivity extends PassCodeKeyboardActivity {
    // 0: set a new passcode, 1: remove the passcode, 2: change the passcode
    private int manageAction = -1;
    /**
     * First entry of a new code while waiting for its confirmation; null means the next entry is
     * treated as the first one.
     */
    private String pendingPassCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            manageAction = extras.getInt(AppConstants.PASSCODE_MANAGE_ACTION, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPinLockInserted() {
        String pinCode = mPinCodeField.getText().toString();
        // Cleared before branching, so the next entry starts from an empty field whatever the
        // outcome.
        mPinCodeField.setText("");
        String savedPass = mPreferenceManager.getSavedPassCode();
        switch (manageAction) {
            case AppConstants.PASSCODE_MANAGE_ACTION_ENABLE:
                if (pendingPassCode == null) {
                    mTopMessage.setText(R.string.passcode_re_enter_passcode);
                    // The first entry is only remembered here; nothing is saved until a second,
                    // equal entry arrives.
                    pendingPassCode = pinCode;
                } else if (pinCode.equals(pendingPassCode)) {
                    // Confirmed: the use flag is turned on and the DownloadService is notified,
                    // then the new code is stored, then the success callback runs.
                    applyUsePassCode(true);
                    mPreferenceManager.setSavedPassCode(pinCode);
                    authenticationSucceeded();
                } else {
                    // A mismatched confirmation discards the first entry, so the user has to type
                    // both entries again.
                    pendingPassCode = null;
                    mTopMessage.setText(R.string.passcodelock_prompt_message);
                    authenticationFailed();
                }
                break;
            case AppConstants.PASSCODE_MANAGE_ACTION_DISABLE:
                // Removing needs the current code; on a match the stored code is blanked and the
                // use flag is turned off.
                if (savedPass.equals(pinCode)) {
                    mPreferenceManager.setSavedPassCode("");
                    applyUsePassCode(false);
                    authenticationSucceeded();
                } else {
                    authenticationFailed();
                }
                break;
            case AppConstants.PASSCODE_MANAGE_ACTION_CHANGE:
                if (savedPass.equals(pinCode)) {
                    mTopMessage.setText(R.string.passcode_enter_new_passcode);
                    // pendingPassCode is still null here, so the next two entries go through the
                    // set-new-code branch above: for example, typing 1234 and then 1234 saves
                    // 1234.
                    manageAction = AppConstants.PASSCODE_MANAGE_ACTION_ENABLE;
                } else {
                    authenticationFailed();
                }
            default:
                break;
        }
    }

    /**
     * Stores the use flag, then sends ACTION_CHANGE_USE_PASSCODE to DownloadService by
     * startService, so the running service hears about the new setting.
     */
    private void applyUsePassCode(boolean usePassCode) {
        mPreferenceManager.setUsePassCode(usePassCode);
        Intent serviceIntent = new Intent(this, DownloadService.class);
        serviceIntent.setAction(AppConstants.ACTION_CHANGE_USE_PASSCODE);
        startService(serviceIntent);
    }
}
