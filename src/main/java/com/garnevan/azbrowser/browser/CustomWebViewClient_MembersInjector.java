/*
 * Sets the appPreferenceManager field of a CustomWebViewClient from a Provider, the work behind
 * the inject call in that class's constructor. The provider is fixed at construction, and each
 * injection asks it for a value once.
 */
package com.garnevan.azbrowser.browser;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomWebViewClient_MembersInjector
    implements MembersInjector<CustomWebViewClient> {
  private final Provider<AppPreferenceManager> mPreferenceManagerProvider;

  public CustomWebViewClient_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider shows up as a
    // NullPointerException at the first injection.
    assert mPreferenceManagerProvider != null;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<CustomWebViewClient> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new CustomWebViewClient_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(CustomWebViewClient instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appPreferenceManager = mPreferenceManagerProvider.get();
  }

  /**
   * Unlike injectMembers this has no null check, so a null instance fails with a plain
   * NullPointerException on the field write.
   */
  public static void injectMPreferenceManager(
      CustomWebViewClient instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.appPreferenceManager = mPreferenceManagerProvider.get();
  }
}
