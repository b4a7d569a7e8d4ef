/*
 * Keypad screen shared by PassCodeManageActivity and PassCodeUnlockActivity. Each key appends its
 * digit to mPinCodeField (shown masked); once 4 digits are in, the subclass's onPinLockInserted
 * decides what they mean.
 */
package com.garnevan.azbrowser.setting.passcodelock;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.utils.Utils;

public abstract class PassCodeKeyboardActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] KEY_IDS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_delete};

    @Bind(R.id.top_message)
    TextView mTopMessage;
    @Bind(R.id.pin_code_field)
    TextView mPinCodeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_keyboard);
        ButterKnife.bind(this);
        mPinCodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.key_delete) {
            CharSequence pinCode = mPinCodeField.getText();
            if (pinCode.length() > 0) {
                mPinCodeField.setText(pinCode.subSequence(0, pinCode.length() - 1));
            }
            return;
        }
        // Each digit key's text is its digit.
        mPinCodeField.append(((TextView) v).getText());
        if (mPinCodeField.length() == 4) {
            onPinLockInserted();
        }
    }

    /**
     * Called once 4 digits have been entered; the digits are in mPinCodeField.
     */
    protected abstract void onPinLockInserted();

    protected void authenticationSucceeded() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Empties the field so the next try starts clean, and says the code was wrong.
     */
    protected void authenticationFailed() {
        mPinCodeField.setText("");
        Utils.showToast(this, R.string.passcode_wrong_passcode);
    }
}
