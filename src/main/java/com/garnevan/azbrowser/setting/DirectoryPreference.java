/*
 * Builds the dialog body from DirectorySelector's layout and moves it to the folder stored in
 * AppPreferenceManager. On OK, the selector's current folder goes to the change listener and is
 * persisted if the listener accepts it. The selector reports its new-folder button through
 * dirCallbacks. That opens a name dialog whose OK hands the trimmed name back to the selector's
 * createFolder, which enters the new folder.
 */
package com.garnevan.azbrowser.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.DialogPreference;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.utils.DirectorySelector;
import com.garnevan.azbrowser.utils.Utils;

import java.io.File;

import javax.inject.Inject;

/**
 * Save-folder preference: its dialog is a DirectorySelector opened at the saved folder, and OK
 * stores the selected folder's path under this preference's key.
 */
public class DirectoryPreference extends DialogPreference {
    @Inject
    AppPreferenceManager preferenceManager;

    /**
     * By the time inject runs, the field initializers have already built dirCallbacks and
     * directorySelector, so preferenceManager is only read later from dialog code.
     */
    public DirectoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        AzBrowserApp.getAppComponent().inject(this);
    }

    @Override
    protected View onCreateDialogView() {
        // Inflated with no parent because the dialog attaches the view. initViews must come first:
        // it binds the views and opens the starting folder, and setSelectedDir then replaces that
        // with the saved folder. In the other order, initViews would reset the folder and
        // overwrite the saved one.
        View view = LayoutInflater.from(getContext()).inflate(directorySelector.getViewResId(), null);
        directorySelector.initViews(view);
        directorySelector.setSelectedDir(preferenceManager.getSavedDirectory());
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // positiveResult is true only for OK, so cancel leaves the stored path unchanged.
        // callChangeListener lets a registered listener veto the path before persistString writes
        // it under this preference's key.
        if (positiveResult) {
            String path = directorySelector.getSelectedDir().getAbsolutePath();
            if (callChangeListener(path)) {
                persistString(path);
            }
        }
    }

    /**
     * Asks for the new folder's name on top of the picker; OK is enabled only for a valid name.
     */
    private final DirectorySelector.Callbacks dirCallbacks = new DirectorySelector.Callbacks() {
        @Override
        public void onNewDirButtonClicked() {
            // Inside the anonymous class this resolves to the preference's own getContext.
            Context context = getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.edit_text_layout, null);
            final TextView rulerTv = (TextView) view.findViewById(R.id.tv_name_ruler);
            final EditText editText = (EditText) view.findViewById(R.id.edit_value);
            TextView messageTv = (TextView) view.findViewById(R.id.tv_message);

            // Any theme other than 0 gets black text, matching what DirectorySelector does for its
            // own views.
            if (preferenceManager.getAppTheme() != 0) {
                rulerTv.setTextColor(ContextCompat.getColor(context, R.color.black));
                editText.setTextColor(ContextCompat.getColor(context, R.color.black));
                messageTv.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            rulerTv.setText(R.string.dialog_folder_name_ruler);
            messageTv.setText(R.string.create_folder_msg);

            AlertDialog.Builder builder = Utils.getDialogBuilder(context);
            builder.setView(view)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is trimmed only here. createFolder makes it under the
                            // selected folder and enters it if it exists afterwards; otherwise the
                            // picker stays where it was.
                            directorySelector.createFolder(editText.getText().toString().trim());
                        }
                    });
            final AlertDialog alertDialog = Utils.getDialog(context, builder, 0);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String name = s.toString();
                    // Accepted only when both the part Utils.getFileMainName returns and the whole
                    // name pass Utils.isValidName. The ruler then switches between the accepted
                    // message and the naming rules.
                    boolean valid = Utils.isValidName(Utils.getFileMainName(name)) && Utils.isValidName(name);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(valid);
                    rulerTv.setText(valid ? R.string.dialog_name_accepted : R.string.dialog_file_name_ruler);
                }
            });

            // AlertDialog creates its buttons when shown, so OK can only be disabled after show().
            // It then stays disabled until an edit yields a valid name.
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    };

    /**
     * Declared after dirCallbacks so that field is already set when passed here; swapping the two
     * declarations would hand the selector null.
     */
    private final DirectorySelector directorySelector = new DirectorySelector(dirCallbacks) {
        @Override
        protected Context getContext() {
            return DirectoryPreference.this.getContext();
        }

        @Override
        protected File getInitialDirectory() {
            // The starting folder, which onCreateDialogView replaces at once with the saved one.
            return Environment.getExternalStorageDirectory();
        }
    };
}
