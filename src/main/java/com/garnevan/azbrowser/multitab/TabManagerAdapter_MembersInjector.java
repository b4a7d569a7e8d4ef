/*
 * Fills the two injected fields of TabManagerAdapter from their providers. injectMembers sets
 * tabManager and preferenceManager in that order, and the static methods set one field each. The
 * adapter's constructor uses this, so the shared TabManager is ready before the first row is
 * bound.
 */
package com.garnevan.azbrowser.multitab;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabManagerAdapter_MembersInjector implements MembersInjector<TabManagerAdapter> {
  private final Provider<TabManager> tabManagerProvider;
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public TabManagerAdapter_MembersInjector(Provider<TabManager> mTabManagerProvider, Provider<AppPreferenceManager> mPreferenceManagerProvider) {  
    // Like any Java assert, this runs only when assertions are enabled.
    assert mTabManagerProvider != null;
    this.tabManagerProvider = mTabManagerProvider;
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<TabManagerAdapter> create(Provider<TabManager> mTabManagerProvider, Provider<AppPreferenceManager> mPreferenceManagerProvider) {  
      return new TabManagerAdapter_MembersInjector(mTabManagerProvider, mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(TabManagerAdapter instance) {  
    // A null adapter is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field takes the provider's current value; whether it is shared depends on how that
    // provider is scoped.
    instance.tabManager = tabManagerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static void injectMTabManager(TabManagerAdapter instance, Provider<TabManager> mTabManagerProvider) {
    instance.tabManager = mTabManagerProvider.get();
  }

  public static void injectMPreferenceManager(TabManagerAdapter instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
