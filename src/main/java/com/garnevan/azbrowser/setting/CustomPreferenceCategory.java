/*
 * Preference category header whose title text takes its colour and size from app resources each
 * time the view is bound. Each constructor keeps its context for these lookups.
 */
package com.garnevan.azbrowser.setting;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garnevan.azbrowser.R;

public class CustomPreferenceCategory extends PreferenceCategory {
    private Context context;

    public CustomPreferenceCategory(Context context) {
        super(context);
        this.context = context;
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // Runs first so the framework has filled in the title; the colour and size set below then
        // override its styling.
        super.onBindView(view);

        // Relies on the bound layout having a TextView with the platform title id.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.setting_category_title));
        // getDimension returns pixels, so the size is given in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.setting_category_title));
    }
}
