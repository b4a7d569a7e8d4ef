package com.garnevan.azbrowser;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the preference manager that BaseActivity declares; the subclasses' injectors call the
 * static variant to set this same field before their own.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<AppPreferenceManager> mPreferenceManagerProvider;

  public BaseActivity_MembersInjector(Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    assert mPreferenceManagerProvider != null;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new BaseActivity_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPreferenceManager = mPreferenceManagerProvider.get();
  }

  /**
   * Sets the one field alone, without the null check that injectMembers makes.
   */
  public static void injectMPreferenceManager(
      BaseActivity instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.mPreferenceManager = mPreferenceManagerProvider.get();
  }
}
