/*
 * Connects MainActivity's annotated view fields to the views of its inflated layout, and clears
 * them again. bind looks each id up through the ButterKnife finder, which fails on an absent id
 * using the quoted field name, then casts the view to the field's type and stores it; unbind sets
 * every one of those fields back to null. It writes the fields directly, which works because the
 * activity declares its bound fields without private and this class is in the same package.
 */
package com.garnevan.azbrowser;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Typed on MainActivity or a subclass, so that target exposes the package-visible view fields;
 * ButterKnife.bind(this) in onCreate leads here, after setContentView has inflated activity_main.
 */
public class MainActivity$$ViewBinder<T extends com.garnevan.azbrowser.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever ButterKnife was bound against, the activity here; the single view variable
   * is reused for every lookup, so each pair of lines is a lookup followed by a cast into the
   * named field. Every id must exist in the layout, or binding stops at the first missing one
   * before any later field is set.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The order of lookups does not follow the field order in MainActivity; each field is set
    // exactly once, and a field whose declared type does not match its view fails in castView
    // rather than later at its first use.
    view = finder.findRequiredView(source, R.id.img_search, "field 'mImgSearch'");
    target.mImgSearch = finder.castView(view, R.id.img_search, "field 'mImgSearch'");
    view = finder.findRequiredView(source, R.id.img_reload, "field 'mImgReload'");
    target.mImgReload = finder.castView(view, R.id.img_reload, "field 'mImgReload'");
    view = finder.findRequiredView(source, R.id.img_cancel_clear, "field 'mImgCancelClear'");
    target.mImgCancelClear = finder.castView(view, R.id.img_cancel_clear, "field 'mImgCancelClear'");
    view = finder.findRequiredView(source, R.id.img_incognito, "field 'mImgIncognito'");
    target.mImgIncognito = finder.castView(view, R.id.img_incognito, "field 'mImgIncognito'");
    view = finder.findRequiredView(source, R.id.top_toolbar, "field 'mTopToolbar'");
    target.mTopToolbar = finder.castView(view, R.id.top_toolbar, "field 'mTopToolbar'");
    view = finder.findRequiredView(source, R.id.bottom_toolbar, "field 'mBottomToolbar'");
    target.mBottomToolbar = finder.castView(view, R.id.bottom_toolbar, "field 'mBottomToolbar'");
    view = finder.findRequiredView(source, R.id.input_web_url, "field 'mInputWebUrl'");
    target.mInputWebUrl = finder.castView(view, R.id.input_web_url, "field 'mInputWebUrl'");
    view = finder.findRequiredView(source, R.id.launcher, "field 'mLauncher'");
    target.mLauncher = finder.castView(view, R.id.launcher, "field 'mLauncher'");
    view = finder.findRequiredView(source, R.id.tab_num, "field 'mTabNumber'");
    target.mTabNumber = finder.castView(view, R.id.tab_num, "field 'mTabNumber'");
    view = finder.findRequiredView(source, R.id.load_page_progress, "field 'mLoadPageProgress'");
    target.mLoadPageProgress = finder.castView(view, R.id.load_page_progress, "field 'mLoadPageProgress'");
    view = finder.findRequiredView(source, R.id.bottom_popup_menu_layout, "field 'mBottomMenu'");
    target.mBottomMenu = finder.castView(view, R.id.bottom_popup_menu_layout, "field 'mBottomMenu'");
    view = finder.findRequiredView(source, R.id.home_page_layout, "field 'mHomePageLayout'");
    target.mHomePageLayout = finder.castView(view, R.id.home_page_layout, "field 'mHomePageLayout'");
    view = finder.findRequiredView(source, R.id.img_action_show_bottom_menu, "field 'mImgShowBottomMenu'");
    target.mImgShowBottomMenu = finder.castView(view, R.id.img_action_show_bottom_menu, "field 'mImgShowBottomMenu'");
    view = finder.findRequiredView(source, R.id.img_action_hide_bottom_menu, "field 'mImgHideBottomMenu'");
    target.mImgHideBottomMenu = finder.castView(view, R.id.img_action_hide_bottom_menu, "field 'mImgHideBottomMenu'");
    view = finder.findRequiredView(source, R.id.img_action_nav_back, "field 'mImgWebNavBack'");
    target.mImgWebNavBack = finder.castView(view, R.id.img_action_nav_back, "field 'mImgWebNavBack'");
    view = finder.findRequiredView(source, R.id.img_action_nav_back_invalid, "field 'mImgWebNavBackInvalid'");
    target.mImgWebNavBackInvalid = finder.castView(view, R.id.img_action_nav_back_invalid, "field 'mImgWebNavBackInvalid'");
    view = finder.findRequiredView(source, R.id.img_action_nav_forward, "field 'mImgWebNavForward'");
    target.mImgWebNavForward = finder.castView(view, R.id.img_action_nav_forward, "field 'mImgWebNavForward'");
    view = finder.findRequiredView(source, R.id.img_action_nav_forward_invalid, "field 'mImgWebNavForwardInvalid'");
    target.mImgWebNavForwardInvalid = finder.castView(view, R.id.img_action_nav_forward_invalid, "field 'mImgWebNavForwardInvalid'");
    view = finder.findRequiredView(source, R.id.tv_action_add_bookmark, "field 'mTvAddBookmark'");
    target.mTvAddBookmark = finder.castView(view, R.id.tv_action_add_bookmark, "field 'mTvAddBookmark'");
    view = finder.findRequiredView(source, R.id.tv_action_remove_from_bookmarks, "field 'mTvRemoveBookmark'");
    target.mTvRemoveBookmark = finder.castView(view, R.id.tv_action_remove_from_bookmarks, "field 'mTvRemoveBookmark'");
    view = finder.findRequiredView(source, R.id.tv_action_open_setting, "field 'mTvOpenSetting'");
    target.mTvOpenSetting = finder.castView(view, R.id.tv_action_open_setting, "field 'mTvOpenSetting'");
    view = finder.findRequiredView(source, R.id.tv_action_send_feedback, "field 'mTvSendFeedback'");
    target.mTvSendFeedback = finder.castView(view, R.id.tv_action_send_feedback, "field 'mTvSendFeedback'");
    view = finder.findRequiredView(source, R.id.tv_action_rate, "field 'mTvOpenStore'");
    target.mTvOpenStore = finder.castView(view, R.id.tv_action_rate, "field 'mTvOpenStore'");
    view = finder.findRequiredView(source, R.id.tv_action_open_homepage, "field 'mTvOpenHomePage'");
    target.mTvOpenHomePage = finder.castView(view, R.id.tv_action_open_homepage, "field 'mTvOpenHomePage'");
    view = finder.findRequiredView(source, R.id.tv_action_open_bookmarks, "field 'mTvOpenBookmarks'");
    target.mTvOpenBookmarks = finder.castView(view, R.id.tv_action_open_bookmarks, "field 'mTvOpenBookmarks'");
    view = finder.findRequiredView(source, R.id.img_action_open_downloads, "field 'mImgOpenDownloads'");
    target.mImgOpenDownloads = finder.castView(view, R.id.img_action_open_downloads, "field 'mImgOpenDownloads'");
    // No castView here: the overlay field is declared as a plain View, so the found view is stored
    // without narrowing.
    view = finder.findRequiredView(source, R.id.overlay_background_showed_menu, "field 'mOverlayBgWhenShowingMenu'");
    target.mOverlayBgWhenShowingMenu = view;
    view = finder.findRequiredView(source, R.id.tv_suggestion, "field 'mSuggestionTextView'");
    target.mSuggestionTextView = finder.castView(view, R.id.tv_suggestion, "field 'mSuggestionTextView'");
    view = finder.findRequiredView(source, R.id.search_bar_container, "field 'mSearchBarContainer'");
    target.mSearchBarContainer = finder.castView(view, R.id.search_bar_container, "field 'mSearchBarContainer'");
    view = finder.findRequiredView(source, R.id.default_search_container, "field 'mDefaultSearchContainer'");
    target.mDefaultSearchContainer = finder.castView(view, R.id.default_search_container, "field 'mDefaultSearchContainer'");
    // The search-engine RecyclerView uses the id list_suggestions; these ids must match those in
    // MainActivity's Bind annotations, which keeps the two classes in step.
    view = finder.findRequiredView(source, R.id.list_suggestions, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list_suggestions, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tab_num_container, "field 'mTabNumberContainer'");
    target.mTabNumberContainer = finder.castView(view, R.id.tab_num_container, "field 'mTabNumberContainer'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.app_bar, "field 'mAppBar'");
  }

  /**
   * Nulls the same 33 fields set in bind, in the same order, so the activity no longer holds these
   * views; afterwards any use of a bound field in MainActivity throws NullPointerException until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.mImgSearch = null;
    target.mImgReload = null;
    target.mImgCancelClear = null;
    target.mImgIncognito = null;
    target.mTopToolbar = null;
    target.mBottomToolbar = null;
    target.mInputWebUrl = null;
    target.mLauncher = null;
    target.mTabNumber = null;
    target.mLoadPageProgress = null;
    target.mBottomMenu = null;
    target.mHomePageLayout = null;
    target.mImgShowBottomMenu = null;
    target.mImgHideBottomMenu = null;
    target.mImgWebNavBack = null;
    target.mImgWebNavBackInvalid = null;
    target.mImgWebNavForward = null;
    target.mImgWebNavForwardInvalid = null;
    target.mTvAddBookmark = null;
    target.mTvRemoveBookmark = null;
    target.mTvOpenSetting = null;
    target.mTvSendFeedback = null;
    target.mTvOpenStore = null;
    target.mTvOpenHomePage = null;
    target.mTvOpenBookmarks = null;
    target.mImgOpenDownloads = null;
    target.mOverlayBgWhenShowingMenu = null;
    target.mSuggestionTextView = null;
    target.mSearchBarContainer = null;
    target.mDefaultSearchContainer = null;
    target.mRecyclerView = null;
    target.mTabNumberContainer = null;
    target.mAppBar = null;
  }
}
