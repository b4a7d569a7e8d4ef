/*
 * Binds the two view fields of PassCodeKeyboardActivity; ButterKnife finds this binder for both
 * subclasses through their superclass.
 */
package com.garnevan.azbrowser.setting.passcodelock;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class PassCodeKeyboardActivity$$ViewBinder<T extends PassCodeKeyboardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_message, "field 'mTopMessage'");
    target.mTopMessage = finder.castView(view, R.id.top_message, "field 'mTopMessage'");
    view = finder.findRequiredView(source, R.id.pin_code_field, "field 'mPinCodeField'");
    target.mPinCodeField = finder.castView(view, R.id.pin_code_field, "field 'mPinCodeField'");
  }

  @Override public void unbind(T target) {
    target.mTopMessage = null;
    target.mPinCodeField = null;
  }
}
