/*
 * Finds the title text, remove button and thumbnail views of one bookmark row by id and assigns
 * them, cast to each field's type, to a ViewHolder; unbind clears the same three fields.
 */
package com.garnevan.azbrowser.bookmark;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

public class BookmarkAdapter$ViewHolder$$ViewBinder<T extends BookmarkAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the row layout; the quoted field name only
    // feeds that error message.
    view = finder.findRequiredView(source, R.id.tab_title, "field 'title'");
    target.title = finder.castView(view, R.id.tab_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tab_remove, "field 'remove'");
    target.remove = finder.castView(view, R.id.tab_remove, "field 'remove'");
    view = finder.findRequiredView(source, R.id.tab_thumb, "field 'thumb'");
    target.thumb = finder.castView(view, R.id.tab_thumb, "field 'thumb'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.remove = null;
    target.thumb = null;
  }
}
