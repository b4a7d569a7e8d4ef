/*
 * Lists the labels of the actions offered for a long-pressed link or image, one
 * list_action_dialog_item each.
 */
package com.garnevan.azbrowser.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListActionsDialogAdapter extends ArrayAdapter<String> {
    public ListActionsDialogAdapter(Context context, int resource, List<String> actions) {
        super(context, resource, actions);
    }
}
