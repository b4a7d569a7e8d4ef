/*
 * Sets the preferenceManager field of a CustomWebView from a Provider held since construction,
 * asking it for a value once per injection.
 */
package com.garnevan.azbrowser.browser;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomWebView_MembersInjector implements MembersInjector<CustomWebView> {
  private final Provider<AppPreferenceManager> mPreferenceManagerProvider;

  public CustomWebView_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails later, at the
    // first injection.
    assert mPreferenceManagerProvider != null;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<CustomWebView> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new CustomWebView_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(CustomWebView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }

  /**
   * No null check on instance here, so a null instance gives a plain NullPointerException on the
   * field write.
   */
  public static void injectMPreferenceManager(
      CustomWebView instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
