/*
 * The address bar: a support-library EditText, so it takes the AppCompat tint of the current
 * theme.
 */
package com.garnevan.azbrowser.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
