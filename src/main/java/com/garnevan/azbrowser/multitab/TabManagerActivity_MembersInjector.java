/*
 * Fills the injected fields of TabManagerActivity from two providers. injectMembers first fills
 * the field declared in BaseActivity through that class's injector, and then fills tabManager and
 * preferenceManager. The static inject methods each fill one field by itself. The same preference
 * provider is used for both the base-class field and this class's own field.
 */
package com.garnevan.azbrowser.multitab;

import com.garnevan.azbrowser.BaseActivity_MembersInjector;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabManagerActivity_MembersInjector implements MembersInjector<TabManagerActivity> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;
  private final Provider<TabManager> tabManagerProvider;

  public TabManagerActivity_MembersInjector(Provider<AppPreferenceManager> mPreferenceManagerProvider, Provider<TabManager> mTabManagerProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // as given.
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
    assert mTabManagerProvider != null;
    this.tabManagerProvider = mTabManagerProvider;
  }

  public static MembersInjector<TabManagerActivity> create(Provider<AppPreferenceManager> mPreferenceManagerProvider, Provider<TabManager> mTabManagerProvider) {  
      return new TabManagerActivity_MembersInjector(mPreferenceManagerProvider, mTabManagerProvider);
  }

  @Override
  public void injectMembers(TabManagerActivity instance) {  
    // A null activity is rejected at once, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class's field is filled first, so the inherited state is ready before this class's
    // own fields.
    BaseActivity_MembersInjector.injectMPreferenceManager(instance, preferenceManagerProvider);
    // Each get call returns whatever the provider's scope gives; this code does not cache the
    // result.
    instance.tabManager = tabManagerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static void injectMTabManager(TabManagerActivity instance, Provider<TabManager> mTabManagerProvider) {
    instance.tabManager = mTabManagerProvider.get();
  }

  public static void injectMPreferenceManager(TabManagerActivity instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
