/*
 * Asks for the saved passcode and, on a match, either opens the download list or returns RESULT_OK
 * to the caller.
 */
package com.garnevan.azbrowser.setting.passcodelock;

import android.content.Intent;

import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.download.DownloadActivity;

public class PassCodeUnlockActivity extends PassCodeKeyboardActivity {
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so a caller waiting for a result gets Activity's
        // default RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onPinLockInserted() {
        String pinCode = mPinCodeField.getText().toString();
        // Unlike the manage screen, the field is not cleared here before comparing.
        if (mPreferenceManager.getSavedPassCode().equals(pinCode)) {
            authenticationSucceeded();
        } else {
            authenticationFailed();
        }
    }

    @Override
    protected void authenticationSucceeded() {
        // A launch with the service's action opens DownloadActivity directly; any other launch
        // hands its own intent back with RESULT_OK to the activity that started it.
        if (AppConstants.ACTION_OPEN_ACTIVITY_FROM_SERVICE.equals(getIntent().getAction())) {
            startActivity(new Intent(PassCodeUnlockActivity.this, DownloadActivity.class));
        } else {
            setResult(RESULT_OK, getIntent());
        }
        finish();
    }
}
