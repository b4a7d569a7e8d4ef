/*
 * Shows a dialog with three spinners for type, time and state, then reports the chosen positions
 * to the host activity. newInstance stores the starting positions in the fragment arguments.
 * onCreate captures the activity and injects the preferences, and onCreateDialog inflates the
 * layout, fills each spinner from a string array and selects the stored position. OK sends the
 * three selected positions through Callbacks.onSearchButtonClicked, the remove-filter button sends
 * zeros, and Cancel sends nothing.
 */
package com.garnevan.azbrowser.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import javax.inject.Inject;

public class DownloadFilterDialog extends DialogFragment {
    @Bind(R.id.spinner_types) Spinner spinnerTypes;
    @Bind(R.id.spinner_time) Spinner spinnerTime;
    @Bind(R.id.spinner_state) Spinner spinnerState;

    private Callbacks callbacks;
    @Inject AppPreferenceManager preferenceManager;
    private Activity activity;

    public DownloadFilterDialog() {
    }

    /**
     * The positions go into the arguments Bundle, which the fragment keeps when it is recreated,
     * so onCreateDialog reads them from there.
     */
    public static DownloadFilterDialog newInstance(int type, int time, int state) {
        DownloadFilterDialog fragment = new DownloadFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("time", time);
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The host activity must implement Callbacks; otherwise this cast throws
        // ClassCastException.
        callbacks = (Callbacks) getActivity();
        // Injected here so preferenceManager is set before onCreateDialog reads the theme, since
        // onCreate runs first.
        AzBrowserApp.getAppComponent().inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        int time = getArguments().getInt("time");
        int state = getArguments().getInt("state");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflated with a null parent because the AlertDialog hosts the view; ButterKnife then
        // fills the three spinner fields from it.
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_filter, null);
        ButterKnife.bind(this, view);

        // Each spinner is filled the same way: a string array, the simple spinner item layouts,
        // then the stored position, so type, time and state are indexes into their arrays.
        String[] types = activity.getResources().getStringArray(R.array.dialog_filter_types);
        ArrayAdapter<String> adapterTypes = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, types);
        adapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTypes.setAdapter(adapterTypes);
        spinnerTypes.setSelection(type);

        String[] timeOfUse = activity.getResources().getStringArray(R.array.dialog_filter_time);
        ArrayAdapter<String> adapterTimeOfUse = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, timeOfUse);
        adapterTimeOfUse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTime.setAdapter(adapterTimeOfUse);
        spinnerTime.setSelection(time);

        String[] stateType = activity.getResources().getStringArray(R.array.dialog_filter_state);
        ArrayAdapter<String> adapterStateType = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, stateType);
        adapterStateType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerState.setAdapter(adapterStateType);
        spinnerState.setSelection(state);

        builder.setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.onSearchButtonClicked(spinnerTypes.getSelectedItemPosition(),
                                spinnerTime.getSelectedItemPosition(),
                                spinnerState.getSelectedItemPosition());
                    }
                })

                .setNeutralButton(R.string.dialog_filter_remove_filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Makes the same callback as OK, with every spinner at its first entry.
                        callbacks.onSearchButtonClicked(0, 0, 0);
                    }
                })

                .setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();

        // getWindow may return null, so the background is set only when a window exists. Theme 0
        // gets the dark background and any other theme the light one.
        if (dialog.getWindow() != null) {
            if (preferenceManager.getAppTheme() == 0) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg_dark);
            } else {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg_light);
            }
        }

        return dialog;
    }

    public interface Callbacks {
        void onSearchButtonClicked(int type, int time, int state);
    }
}
