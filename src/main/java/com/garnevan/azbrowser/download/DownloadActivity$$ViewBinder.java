/*
 * Binds the four view fields of DownloadActivity from the inflated layout and clears them again.
 * bind looks each view up by id as a required view and casts it to the field's type. unbind sets
 * all four fields back to null.
 */
package com.garnevan.azbrowser.download;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class DownloadActivity$$ViewBinder<T extends DownloadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a missing id makes binding fail.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.download_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyTv'");
    target.mEmptyTv = finder.castView(view, R.id.empty_view, "field 'mEmptyTv'");
    view = finder.findRequiredView(source, R.id.load_db_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.load_db_progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    // Nulls the fields so the views are no longer referenced.
    target.mRecyclerView = null;
    target.mEmptyTv = null;
    target.mProgressBar = null;
    target.mToolbar = null;
  }
}
