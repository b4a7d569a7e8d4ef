/*
 * Binds the three views of a search engine list item into a SearchEngineAdapter.ViewHolder by id,
 * and clears them again on unbind. ButterKnife.bind in the holder's constructor triggers bind.
 * findRequiredView fails when an id is missing from the layout, putting the quoted field
 * description in its message.
 */
package com.garnevan.azbrowser.browser;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

public class SearchEngineAdapter$ViewHolder$$ViewBinder<T extends SearchEngineAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simple_text_view, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.simple_text_view, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.img_chosen, "field 'imgChecked'");
    target.imgChecked = finder.castView(view, R.id.img_chosen, "field 'imgChecked'");
    view = finder.findRequiredView(source, R.id.img_search_engine_logo, "field 'imgLogo'");
    target.imgLogo = finder.castView(view, R.id.img_search_engine_logo, "field 'imgLogo'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the holder drop its references to the views.
    target.tvName = null;
    target.imgChecked = null;
    target.imgLogo = null;
  }
}
