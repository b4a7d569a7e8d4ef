/*
 * Looks up the filter dialog's three spinners by id in the inflated view and stores them in its
 * fields, the binding that ButterKnife.bind runs in onCreateDialog. A missing id fails, naming the
 * quoted field. unbind clears the same three fields.
 */
package com.garnevan.azbrowser.download;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

public class DownloadFilterDialog$$ViewBinder<T extends DownloadFilterDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner_types, "field 'spinnerTypes'");
    target.spinnerTypes = finder.castView(view, R.id.spinner_types, "field 'spinnerTypes'");
    view = finder.findRequiredView(source, R.id.spinner_time, "field 'spinnerTime'");
    target.spinnerTime = finder.castView(view, R.id.spinner_time, "field 'spinnerTime'");
    view = finder.findRequiredView(source, R.id.spinner_state, "field 'spinnerState'");
    target.spinnerState = finder.castView(view, R.id.spinner_state, "field 'spinnerState'");
  }

  @Override public void unbind(T target) {
    target.spinnerTypes = null;
    target.spinnerTime = null;
    target.spinnerState = null;
  }
}
