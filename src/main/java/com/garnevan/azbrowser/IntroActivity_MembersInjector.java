/*
 * Dagger member injector for IntroActivity: create wraps the one provider, and injectMembers
 * rejects a null target, then hands the provider to the base activity's static setter, which calls
 * get() once per injection.
 */
package com.garnevan.azbrowser;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * IntroActivity declares no field of its own, so this fills only the base activity's preference
 * manager.
 */
public final class IntroActivity_MembersInjector implements MembersInjector<IntroActivity> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public IntroActivity_MembersInjector(Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // The assert only runs when assertions are enabled; otherwise a null provider is stored and
    // fails on get() during injection.
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<IntroActivity> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new IntroActivity_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(IntroActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectMPreferenceManager(instance, preferenceManagerProvider);
  }
}
