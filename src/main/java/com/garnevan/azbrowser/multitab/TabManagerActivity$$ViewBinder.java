/*
 * Connects the four view fields of TabManagerActivity to the views in its layout. bind looks up
 * each id in source, casts the view to the field's type and stores it on the target. unbind sets
 * the same fields back to null, so the activity no longer holds on to those views.
 */
package com.garnevan.azbrowser.multitab;

import android.view.View;

import com.garnevan.azbrowser.R;

public class TabManagerActivity$$ViewBinder<T extends com.garnevan.azbrowser.multitab.TabManagerActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If a required id is missing, the lookup fails and the error names the field in the given
        // text.
        view = finder.findRequiredView(source, R.id.tab_num, "field 'mTvTabNumber'");
        target.mTvTabNumber = finder.castView(view, R.id.tab_num, "field 'mTvTabNumber'");
        view = finder.findRequiredView(source, R.id.tab_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.tab_list, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.tab_num_container, "field 'mTabNumberContainer'");
        target.mTabNumberContainer = finder.castView(view, R.id.tab_num_container, "field 'mTabNumberContainer'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    }

    /**
     * Mirrors bind field by field; any field added to bind must also be cleared here.
     */
    @Override public void unbind(T target) {
        target.mTvTabNumber = null;
        target.mRecyclerView = null;
        target.mTabNumberContainer = null;
        target.mToolbar = null;
    }
}
