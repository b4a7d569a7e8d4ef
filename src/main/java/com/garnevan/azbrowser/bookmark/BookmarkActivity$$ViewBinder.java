/*
 * Binds the three view fields of BookmarkActivity from the inflated layout and clears them again.
 */
package com.garnevan.azbrowser.bookmark;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class BookmarkActivity$$ViewBinder<T extends BookmarkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyTv'");
    target.mEmptyTv = finder.castView(view, R.id.empty_view, "field 'mEmptyTv'");
    view = finder.findRequiredView(source, R.id.bookmark_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.bookmark_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mEmptyTv = null;
    target.mRecyclerView = null;
    target.mToolbar = null;
  }
}
