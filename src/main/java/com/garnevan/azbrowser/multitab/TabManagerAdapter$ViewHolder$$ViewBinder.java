/*
 * Connects the three view fields of TabManagerAdapter.ViewHolder to the views in one row. bind
 * looks up and casts each view by id, and unbind sets each field back to null.
 */
package com.garnevan.azbrowser.multitab;

import android.view.View;

import com.garnevan.azbrowser.R;

public class TabManagerAdapter$ViewHolder$$ViewBinder<T extends com.garnevan.azbrowser.multitab.TabManagerAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required; a row layout without one of these ids fails with the field
        // named in the message.
        view = finder.findRequiredView(source, R.id.tab_title, "field 'title'");
        target.title = finder.castView(view, R.id.tab_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.tab_close, "field 'close'");
        target.close = finder.castView(view, R.id.tab_close, "field 'close'");
        view = finder.findRequiredView(source, R.id.tab_thumb, "field 'thumb'");
        target.thumb = finder.castView(view, R.id.tab_thumb, "field 'thumb'");
    }

    /**
     * Clears exactly the fields that bind sets.
     */
    @Override public void unbind(T target) {
        target.title = null;
        target.close = null;
        target.thumb = null;
    }
}
