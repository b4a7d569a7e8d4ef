/*
 * Runs the browser's main screen: an address bar and toolbars around a FrameLayout that shows one
 * tab's CustomWebView at a time, with a home page layout and search-engine grid shown in its place
 * for the built-in home URL. Callbacks from the web view, its clients and the search grid write
 * shared fields (current URL, loading and page-finished flags, pending media items), and
 * updateToolbarState, the bookmark menu and the media hand-off read them. Media links found in a
 * page are queued and posted one at a time on the EventBus, and a matching broadcast releases the
 * next item. Tabs are kept in the injected TabManager, and the tab, bookmark, settings and pass
 * code screens report back through onActivityResult. It also sends usage analytics, shows
 * first-run and upgrade dialogs, and loads a native ad into a dialog.
 */
package com.garnevan.azbrowser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.bookmark.Bookmark;
import com.garnevan.azbrowser.bookmark.BookmarkActivity;
import com.garnevan.azbrowser.bookmark.database.BookmarkTracker;
import com.garnevan.azbrowser.browser.CustomWebChromeClient;
import com.garnevan.azbrowser.browser.CustomWebView;
import com.garnevan.azbrowser.browser.CustomWebViewClient;
import com.garnevan.azbrowser.browser.SearchEngineAdapter;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.download.DownloadActivity;
import com.garnevan.azbrowser.download.DownloadManager;
import com.garnevan.azbrowser.multitab.TabManager;
import com.garnevan.azbrowser.multitab.TabManagerActivity;
import com.garnevan.azbrowser.player.MediaItem;
import com.garnevan.azbrowser.player.PlayerService;
import com.garnevan.azbrowser.setting.SettingActivity;
import com.garnevan.azbrowser.setting.passcodelock.PassCodeUnlockActivity;
import com.garnevan.azbrowser.utils.AnalyticsUtils;
import com.garnevan.azbrowser.utils.CustomEditText;
import com.garnevan.azbrowser.utils.CustomProgressBar;
import com.garnevan.azbrowser.utils.ListActionsDialogAdapter;
import com.garnevan.azbrowser.utils.PermissionUtils;
import com.garnevan.azbrowser.utils.Utils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * One object receives every click, focus and editor event of the main screen plus the callbacks of
 * the web view, its chrome and view clients and the search-engine grid, so all of them read and
 * write the same fields without synchronisation beyond the two custom-view methods.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener, CustomWebChromeClient.Callbacks,
        CustomWebView.Callbacks, CustomWebViewClient.Callbacks, SearchEngineAdapter.Callbacks {

    // request codes
    private static final int TAB_MANAGER_REQUEST = 0;
    /**
     * Request codes are matched in onActivityResult; each started screen uses its own code so one
     * result cannot be taken for another.
     */
    private static final int BOOKMARK_REQUEST = 1;
    private static final int SETTING_REQUEST = 3;
    private static final int PASS_CODE_UNLOCK_REQUEST = 5;
    /**
     * Passed to PermissionUtils when asking for the overlay permission; onActivityResult has no
     * branch for it, but it calls checkOverlayPermission on every result, so coming back without
     * the permission shows the prompt again.
     */
    private static final int SYSTEM_ALERT_PERMISSION_REQUEST = 1001;

    // toolbar states
    private static final int TOOLBAR_STATE_LOADING = 0;
    /**
     * Toolbar states are used only as switch keys in updateToolbarState; each one sets the full
     * visibility of the search, reload and cancel icons, so callers never adjust those icons
     * themselves.
     */
    private static final int TOOLBAR_STATE_FINISHED = 1;
    private static final int TOOLBAR_STATE_INPUT_URL_FOCUS = 2;
    private static final int TOOLBAR_STATE_INPUT_URL_NO_FOCUS = 3;
    private static final int TOOLBAR_STATE_IMG_SEARCH_IS_SHOWING = 4;
    private static final int TOOLBAR_STATE_WEB_LAUNCHER = 5;

    @Inject
    DownloadManager downloadManager;
    /**
     * Holds the WebView of every tab; when it already has tabs at creation time, setupWebView
     * reuses them instead of making a new one, and onDestroy clears it only when the theme did not
     * change.
     */
    @Inject TabManager tabManager;

    /**
     * Ad views and dialog: setupAdsDialog builds them, loadNativeAd replaces nativeAd on every
     * load, and populateNativeAd fills fbAdLayout once an ad arrives.
     */
    private RelativeLayout fbAdLayout;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private AlertDialog adsDialog;

    /**
     * Grid of search engines with four columns; its adapter calls back into onRecyclerItemClicked,
     * and its first layout triggers the home page snapshot.
     */
    @Bind(R.id.list_suggestions)
    RecyclerView mRecyclerView;

    @Bind(R.id.top_toolbar)
    Toolbar mTopToolbar;

    @Bind(R.id.default_search_container)
    LinearLayout mDefaultSearchContainer;

    @Bind(R.id.bottom_toolbar)
    LinearLayout mBottomToolbar;

    @Bind(R.id.app_bar)
    AppBarLayout mAppBar;

    @Bind(R.id.img_search)
    ImageView mImgSearch;

    @Bind(R.id.img_reload)
    ImageView mImgReload;

    @Bind(R.id.img_cancel_clear)
    ImageView mImgCancelClear;

    @Bind(R.id.search_bar_container)
    LinearLayout mSearchBarContainer;

    @Bind(R.id.img_incognito)
    ImageView mImgIncognito;

    @Bind(R.id.load_page_progress)
    CustomProgressBar mLoadPageProgress;

    /**
     * Address bar; its focus changes and IME actions drive the toolbar states and loadUrlOrSearch.
     */
    @Bind(R.id.input_web_url)
    CustomEditText mInputWebUrl;

    @Bind(R.id.tab_num)
    TextView mTabNumber;

    @Bind(R.id.tab_num_container)
    FrameLayout mTabNumberContainer;

    @Bind(R.id.bottom_popup_menu_layout)
    TableLayout mBottomMenu;

    @Bind(R.id.tv_suggestion)
    TextView mSuggestionTextView;

    @Bind(R.id.img_action_show_bottom_menu)
    ImageView mImgShowBottomMenu;

    @Bind(R.id.img_action_hide_bottom_menu)
    ImageView mImgHideBottomMenu;

    @Bind(R.id.img_action_nav_back)
    ImageView mImgWebNavBack;

    @Bind(R.id.img_action_nav_back_invalid)
    ImageView mImgWebNavBackInvalid;

    @Bind(R.id.img_action_nav_forward)
    ImageView mImgWebNavForward;

    @Bind(R.id.img_action_nav_forward_invalid)
    ImageView mImgWebNavForwardInvalid;

    @Bind(R.id.img_action_open_downloads)
    ImageView mImgOpenDownloads;

    @Bind(R.id.tv_action_open_homepage)
    TextView mTvOpenHomePage;

    @Bind(R.id.tv_action_open_bookmarks)
    TextView mTvOpenBookmarks;

    /**
     * Dim layer shown behind the bottom menu while it is open; showBottomMenu reveals it after its
     * animation and hideBottomMenu removes it at once.
     */
    @Bind(R.id.overlay_background_showed_menu)
    View mOverlayBgWhenShowingMenu;

    @Bind(R.id.tv_action_open_setting)
    TextView mTvOpenSetting;

    @Bind(R.id.tv_action_send_feedback)
    TextView mTvSendFeedback;

    @Bind(R.id.tv_action_rate)
    TextView mTvOpenStore;

    @Bind(R.id.tv_action_add_bookmark)
    TextView mTvAddBookmark;

    @Bind(R.id.tv_action_remove_from_bookmarks)
    TextView mTvRemoveBookmark;

    @Bind(R.id.home_page_layout)
    ScrollView mHomePageLayout;

    @Bind(R.id.launcher)
    FrameLayout mLauncher;

    private IntentFilter mIntentFilter;
    /**
     * Media items found before the page finished, kept in arrival order; onSingleTapOnWebView and
     * the Receiver take from index 0 and onPageStarted clears the list.
     */
    private ArrayList<MediaItem> mPendingMediaItems;
    private Receiver mReceiver;
    /**
     * The tab WebView shown in mLauncher; loadCurrentTab replaces it whenever the current tab
     * changes.
     */
    private CustomWebView mCurrentWebView;
    private BookmarkTracker mBookmarkTracker;
    /**
     * Mirrors whether mCurrentUrl is stored as a bookmark; onReceivedIcon only refreshes the
     * stored favicon while it is true.
     */
    private boolean isBookmarked;

    private ListPopupWindow mOverFlowMenuPopup;
    private Menu optionsMenu;

    /**
     * Measured lazily on the first hide, since the view has no height before layout; zero means
     * not yet measured.
     */
    private int bottomToolbarHeight;
    private int bottomMenuHeight;
    /**
     * The toolbar's left content inset as first laid out, restored when the address bar loses
     * focus after the focus state set it to 0.
     */
    private int toolbarInsetLeft;
    private boolean mReceiverRegistered = false;
    /**
     * True from onPageStarted to onPageFinished; it decides whether the cancel button stops
     * loading or clears the text, and gates progress updates.
     */
    private boolean mPageLoading = false;
    /**
     * Reset by onPageStarted and set by the chrome client, so a bookmark saved before the icon
     * arrives gets the default favicon.
     */
    private boolean mIsFaviconReceived;
    private boolean mIsTitleReceived;
    /**
     * True once a page finishes; the first media link found after that is sent straight away and
     * clears it, later links are queued.
     */
    private boolean mIsPageFinished;
    private boolean mUseDesktopUserAgent;
    private String mTitle;
    private String mCurrentUrl;
    /**
     * Search prefix from preferences; loadUrlOrSearch appends the typed text to it. It is first
     * set in setUIResourcesBasedOnAppTheme and refreshed after a search engine change.
     */
    private String mBaseSearchUrl;
    /**
     * Title fetched in the background for the link last long-pressed, used by the copy link title
     * action.
     */
    private String linkTitle;

    /**
     * Index 0 holds the start time in milliseconds as text, later entries are distinct domains
     * visited; null when floating was already shown, and set to null when it first shows, which
     * stops both collection and the report in onDestroy.
     */
    private ArrayList<String> mVisitedDomains;
    /**
     * Domain of the previous page, starting as the word BROWSER so the first real domain always
     * differs and is reported as new.
     */
    private String mLastDomain;

    // fullscreen video
    private VideoView mFullscreenVideoView;
    /**
     * Non-null exactly while a full screen custom view from the web page is shown; onKeyDown and
     * onShowCustomView check it.
     */
    private View mCustomView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation requested before going full screen, restored by onHideCustomView.
     */
    private int mOriginalOrientation;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Order matters here: injection must precede setupWebView, which reads tabManager, and
     * ButterKnife.bind must follow setContentView and precede every setup call that touches bound
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills downloadManager and tabManager from the application component.
        AzBrowserApp.getAppComponent().inject(this);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setupToolbar();
        setupClickListeners();
        // The bundled home page URL; every check for it in this class compares against this exact
        // string.
        mCurrentUrl = "file:///android_asset/HOME_PAGE.html";
        mUseDesktopUserAgent = mPreferenceManager.getUseDesktopUserAgent();
        // Either creates the first tab or reattaches the existing ones, so it needs mLauncher and
        // mTabNumber bound.
        setupWebView();

        checkCineAppUser();
        checkAppUpdate();
        checkFirstOpenApp();
        checkOverlayPermission();

        // Everything from here to the end of the method is plain field setup that no setup call
        // above depends on.
        mBookmarkTracker = new BookmarkTracker(this);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.garnevan.azbrowser.handled.mediaitem");
        mReceiver = new Receiver();
        mPendingMediaItems = new ArrayList<>();
        mOverFlowMenuPopup = new ListPopupWindow(this);
        // Starts with the word BROWSER so the first visited domain is always reported as a new
        // domain in onPageStarted.
        mLastDomain = "BROWSER";

        // Only while floating has never been shown: starts the usage clock by storing the current
        // time as the list's first entry.
        if (mPreferenceManager.getFirstShowFloating()) {
            mVisitedDomains = new ArrayList<>();
            mVisitedDomains.add(String.valueOf(System.currentTimeMillis()));
        }

        // Starts PlayerService with its start action; onDestroy stops it unless the activity is
        // being recreated for a theme change.
        Intent startPlayerServiceIntent = new Intent(this, PlayerService.class);
        startPlayerServiceIntent.setAction("com.garnevan.azbrowser.action.start.play.service");
        startService(startPlayerServiceIntent);
    }

    /**
     * Registers the layout listener before the adapter is set, so the home page snapshot is taken
     * after the grid's first real layout.
     */
    private void setupClickListeners() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, AppConstants.HOME_PAGE_SUGGESTION_COLUMNS));
        setupLayoutListener();

        SearchEngineAdapter searchEngineAdapter = new SearchEngineAdapter(this);
        mRecyclerView.setAdapter(searchEngineAdapter);

        mTabNumberContainer.setOnClickListener(this);
        mImgReload.setOnClickListener(this);
        mImgCancelClear.setOnClickListener(this);
        mInputWebUrl.setOnFocusChangeListener(this);
        mImgShowBottomMenu.setOnClickListener(this);
        mImgHideBottomMenu.setOnClickListener(this);
        mImgWebNavBack.setOnClickListener(this);
        mImgWebNavForward.setOnClickListener(this);
        mImgOpenDownloads.setOnClickListener(this);
        mTvAddBookmark.setOnClickListener(this);
        mTvRemoveBookmark.setOnClickListener(this);
        mTvOpenBookmarks.setOnClickListener(this);
        mTvOpenHomePage.setOnClickListener(this);
        mTvOpenStore.setOnClickListener(this);
        mTvSendFeedback.setOnClickListener(this);
        mTvOpenSetting.setOnClickListener(this);
        mInputWebUrl.setOnEditorActionListener(this);
    }

    /**
     * With no tabs, creates one WebView, loads either the URL of a view intent or the home page,
     * and registers it; otherwise points existing tabs at this activity and shows the current one.
     */
    private void setupWebView() {
        if (tabManager.getItemsCount() == 0) {
            mCurrentWebView = new CustomWebView(this);

            //Load url from shared link
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                try {
                    Uri data = getIntent().getData();
                    String url = data.toString();
                    // URIs with a javascript scheme from an outside intent are never loaded; the
                    // home page is shown instead.
                    if (isJavaScriptUri(data)) {
                        mCurrentWebView.loadUrl("file:///android_asset/HOME_PAGE.html");
                    } else {
                        mCurrentWebView.loadUrl(url);
                    }
                } catch (NullPointerException ex) {
                    // Reached when the view intent carries no data, since data.toString() then
                    // throws; the home page is loaded instead.
                    mCurrentWebView.loadUrl("file:///android_asset/HOME_PAGE.html");
                }
            } else {
                mCurrentWebView.loadUrl("file:///android_asset/HOME_PAGE.html");
            }
            // The new view must be in the launcher and in the tab list, since loadCurrentTab and
            // tab counting later read it from the manager.
            mLauncher.addView(mCurrentWebView);
            tabManager.addTab(mCurrentWebView);
        } else {
            // Existing tab views point their callbacks at this new activity instance before one of
            // them is shown.
            tabManager.changeTabsContext(this);
            mTabNumber.setText(String.valueOf(tabManager.getItemsCount()));
            refreshCurrentTab();
        }
    }

    /**
     * Views are matched by identity; the tab counter check is a separate if, the rest form one
     * chain where at most one branch runs.
     */
    @Override
    public void onClick(View v) {
        if (v == mTabNumberContainer) {
            Intent intent = new Intent(MainActivity.this, TabManagerActivity.class);
            startActivityForResult(intent, TAB_MANAGER_REQUEST);
            AnalyticsUtils.send(this, "MULTI TABS", "open multi tab activity");
        }
        // Reload, cancel and clear act on whichever tab is current at the time of the click.
        if (v == mImgReload) {
            mCurrentWebView.reload();
        } else if (v == mImgCancelClear) {
            // The same button stops a loading page, or clears the address bar when nothing is
            // loading.
            if (mPageLoading) {
                mCurrentWebView.stopLoading();
            } else {
                mInputWebUrl.setText("");
            }
        } else if (v == mImgShowBottomMenu) {
            showBottomMenu();
        } else if (v == mImgHideBottomMenu) {
            hideBottomMenu(true);
        } else if (v == mImgWebNavBack) {
            mCurrentWebView.goBack();
            // Clearing the flag makes links found during the navigation go to the pending queue
            // rather than straight to the player.
            mIsPageFinished = false;
            AnalyticsUtils.send(this, "WEB NAVIGATOR", "go back");
        } else if (v == mImgWebNavForward) {
            mCurrentWebView.goForward();
            mIsPageFinished = false;
            AnalyticsUtils.send(this, "WEB NAVIGATOR", "go forward");
        } else if (v == mImgOpenDownloads) {
            // With a pass code set, the unlock screen is opened with an action naming the
            // destination, and onActivityResult opens that destination on success.
            if (mPreferenceManager.getUsePassCode()) {
                openPassCodeUnlock("open_downloads");
            } else {
                openDownloads();
            }
            // Hidden without animation since another screen is opening on top.
            hideBottomMenu(false);
        } else if (v == mTvAddBookmark) {
            hideBottomMenu(false);
            mTvAddBookmark.setVisibility(View.GONE);
            mTvRemoveBookmark.setVisibility(View.VISIBLE);
            isBookmarked = true;
            // Uses the page favicon only if onReceivedIcon ran for this page; otherwise the
            // bundled default icon is decoded, so a bookmark always has an icon.
            Bookmark bookmark = new Bookmark(mCurrentUrl,
                    mCurrentWebView.getTitle(),
                    mIsFaviconReceived ? mCurrentWebView.getFavicon() :
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_web_favicon));
            mBookmarkTracker.insertBookmark(bookmark);
            Utils.showToast(this, R.string.toast_website_added_to_bookmarks);
            AnalyticsUtils.send(this, "ADD BOOKMARK", mCurrentUrl);
        } else if (v == mTvRemoveBookmark) {
            hideBottomMenu(false);
            mTvAddBookmark.setVisibility(View.VISIBLE);
            mTvRemoveBookmark.setVisibility(View.GONE);
            isBookmarked = false;
            // Bookmarks are keyed by URL here, so removing deletes whatever entry matches
            // mCurrentUrl.
            mBookmarkTracker.deleteBookmark(mCurrentUrl);
            Utils.showToast(this, R.string.toast_website_removed_from_bookmarks);
            AnalyticsUtils.send(this, "REMOVE BOOKMARK", mCurrentUrl);
        } else if (v == mTvOpenBookmarks) {
            if (mPreferenceManager.getUsePassCode()) {
                openPassCodeUnlock("open_bookmarks");
            } else {
                openBookmarks();
            }
        } else if (v == mTvOpenHomePage) {
            mCurrentWebView.loadUrl("file:///android_asset/HOME_PAGE.html");
            hideBottomMenu(true);
        } else if (v == mTvOpenStore) {
            openAppStore();
            hideBottomMenu(false);
        } else if (v == mTvSendFeedback) {
            sendFeedbackEmail();
            hideBottomMenu(true);
        } else if (v == mTvOpenSetting) {
            Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
            startActivityForResult(settingIntent, SETTING_REQUEST);
            hideBottomMenu(false);
        }
    }

    /**
     * The keyboard is hidden on every focus change, then the state is chosen: focus gives the
     * input state; losing focus gives the reload state if the bar has text, or the search icon
     * state if it is empty, e.g. after the clear button emptied it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mInputWebUrl) {
            try {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            if (hasFocus) {
                updateToolbarState(TOOLBAR_STATE_INPUT_URL_FOCUS);
            } else {
                if (mInputWebUrl.getText().toString().length() > 0) {
                    updateToolbarState(TOOLBAR_STATE_INPUT_URL_NO_FOCUS);
                } else {
                    updateToolbarState(TOOLBAR_STATE_IMG_SEARCH_IS_SHOWING);
                }
            }
        }
    }

    /**
     * GO, SEARCH and IME_NULL (a hardware enter key) all submit; clearing focus first lets
     * onFocusChange restore the toolbar before the load starts. Other actions return false so the
     * default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchKey = mInputWebUrl.getText().toString();
            mInputWebUrl.clearFocus();
            loadUrlOrSearch(searchKey);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A stored first version of -1 means no version was ever recorded, so 7 is saved and no dialog
     * shows. Otherwise the rate dialog appears when the last version is below 7 and the sister
     * app's dialog was never shown (getFirstTimeFromCine is true). The last version is always set
     * to 7 at the end, so later launches skip the dialog.
     */
    private void checkAppUpdate() {
        if (mPreferenceManager.getFirstInstalledVersion() == -1) {
            mPreferenceManager.setFirstInstalledVersion(AppConstants.SIGNIFICANT_UPDATED_VERSION);
        } else {
            if (mPreferenceManager.getLastInstalledVersion() < AppConstants.SIGNIFICANT_UPDATED_VERSION
                    && mPreferenceManager.getFirstTimeFromCine()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.dialog_update_title)
                        .setMessage(R.string.dialog_update_message)
                        .setPositiveButton(R.string.dialog_update_rate,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AnalyticsUtils.send(MainActivity.this, "APP UPDATE", "rate 5 stars");
                                        openAppStore();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AnalyticsUtils.send(MainActivity.this, "APP UPDATE", "cancel");
                            }
                        });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
        mPreferenceManager.setLastInstalledVersion(AppConstants.SIGNIFICANT_UPDATED_VERSION);
    }

    /**
     * Shows its rate dialog only when the given package is installed and the preference flag is
     * set; the preference is updated before the dialog is built, so it is recorded even if the
     * dialog is dismissed.
     */
    private void checkCineAppUser() {
        if (Utils.isCineAppInstalled(this, "com.garnevan.browser") &&
                mPreferenceManager.getFirstTimeFromCine()) {
            mPreferenceManager.setFirstTimeFromCine();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.dialog_cine_browser_user_title)
                    .setMessage(R.string.dialog_cine_browser_user_msg)
                    .setPositiveButton(R.string.dialog_update_rate,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsUtils.send(MainActivity.this, "USERS FROM FROM CINE APP"
                                            , "rate 5 stars");
                                    openAppStore();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AnalyticsUtils.send(MainActivity.this, "USERS FROM FROM CINE APP", "cancel");
                        }
                    });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Tries the store app's market scheme first; if no activity handles it, the same listing is
     * opened through the store's web page.
     */
    private void openAppStore() {
        final String appPackageName = getPackageName();
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI restricts the chooser to mail apps; with none installed the
     * exception is caught and a toast is shown instead.
     */
    private void sendFeedbackEmail() {
        String email = "feedback@mail.example";
        String title = "Questions/feedback for AZ Browser 1.4";
        String message = "Hello Example Corp,\n\n";

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Utils.showToast(this, R.string.toast_no_email_app_installed);
        }
    }

    /*
    Callbacks from CustomWebChromeClient
     */
    @Override
    public void onProgressChanged(int progress) {
        // onPageStarted sets the bar to 10, so values up to 10 are ignored to keep the bar from
        // moving back; e.g. 8 is dropped, 35 is shown. The home page never shows progress.
        if (mPageLoading && progress > 10
                && !(mCurrentUrl.equals("file:///android_asset/HOME_PAGE.html"))) {
            mLoadPageProgress.setProgress(progress);
        }
    }

    /**
     * The flag lets a later bookmark use the real favicon; if the page is already bookmarked, the
     * stored icon is replaced, and any failure is reported rather than thrown.
     */
    @Override
    public void onReceivedIcon(Bitmap icon) {
        mIsFaviconReceived = true;
        if (isBookmarked && icon != null) {
            try {
                Bookmark bookmark = new Bookmark(mCurrentUrl,
                        mCurrentWebView.getTitle(),
                        icon);
                mBookmarkTracker.updateBookmarkFavicon(bookmark);
            } catch (Exception e) {
                FirebaseCrash.report(new Exception("Error when update bookmark: " + e.getClass().getSimpleName()));
            }
        }
    }

    /**
     * Kept for onNewLinkFound, which names media items after the page title only once one has been
     * received.
     */
    @Override
    public void onReceivedTitle(String title) {
        mIsTitleReceived = true;
        mTitle = title;
    }

    /**
     * Records the current orientation and delegates, asking to keep that same orientation while
     * the custom view is shown.
     */
    @Override
    public synchronized void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        onShowCustomView(view, mOriginalOrientation = getRequestedOrientation(), callback);
    }

    /**
     * A null view, or one arriving while another is already shown, is refused by reporting it
     * hidden at once to its callback, so only one custom view is ever attached.
     */
    @Override
    public synchronized void onShowCustomView(View view, int requestedOrientation,
                                              WebChromeClient.CustomViewCallback callback) {
        if (view == null || mCustomView != null) {
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                } catch (Exception e) {
                    FirebaseCrash.report(new Exception("Error hiding custom view: "
                            + e.getClass().getSimpleName()));
                }
            }
            return;
        }
        try {
            // Keeps the screen awake during playback; onHideCustomView turns this off again.
            view.setKeepScreenOn(true);
        } catch (SecurityException e) {
            FirebaseCrash.report(new Exception("WebView is not allowed to keep the screen on: "
                    + e.getClass().getSimpleName()));
        }
        // Saved before the orientation changes, so onHideCustomView can return to it.
        mOriginalOrientation = getRequestedOrientation();
        customViewCallback = callback;
        mCustomView = view;
        setRequestedOrientation(requestedOrientation);
        // The custom view is laid over the whole window by adding a black full-size container to
        // the decor view, which is cast to FrameLayout.
        final FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FrameLayout(this);
        fullscreenContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        // When the shown view is a VideoView, or a FrameLayout whose focused child is one,
        // playback end and errors are hooked so the full screen view closes by itself.
        if (view instanceof FrameLayout) {
            if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                mFullscreenVideoView = (VideoView) ((FrameLayout) view).getFocusedChild();
                mFullscreenVideoView.setOnErrorListener(new VideoPlaybackListener());
                mFullscreenVideoView.setOnCompletionListener(new VideoPlaybackListener());
            }
        } else if (view instanceof VideoView) {
            mFullscreenVideoView = (VideoView) view;
            mFullscreenVideoView.setOnErrorListener(new VideoPlaybackListener());
            mFullscreenVideoView.setOnCompletionListener(new VideoPlaybackListener());
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The container goes into the decor before the view goes into the container;
        // onHideCustomView removes the container from that parent.
        decor.addView(fullscreenContainer, params);
        fullscreenContainer.addView(mCustomView, params);
        decor.requestLayout();
        // Forces full screen while the video shows; onHideCustomView resets it to the user's
        // preference.
        fullScreen = true;
        setFullscreen();
        if (mLastDomain != null) {
            AnalyticsUtils.send(this, "DOMAINS VISITED WITHOUT OPEN FLOATING", mLastDomain);
        }
    }

    /**
     * Hides the full screen video when playback completes.
     */
    private class VideoPlaybackListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onHideCustomView();
        }
    }

    /**
     * Always detaches the container first; if no custom view or callback is held, it only reports
     * to a leftover callback and returns. Otherwise it clears keep-screen-on, drops the view,
     * stops any hooked video, reports to the callback, and restores full screen mode and
     * orientation.
     */
    @Override
    public void onHideCustomView() {

        if (fullscreenContainer != null) {
            fullscreenContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            ViewGroup parent = ((ViewGroup) fullscreenContainer.getParent());
            if (parent != null) {
                parent.removeView(fullscreenContainer);
            }
            fullscreenContainer.removeAllViews();
        }

        // Covers a repeat call or a hide with nothing shown: the remaining callback, if any, is
        // still told and then dropped.
        if (mCustomView == null || customViewCallback == null) {
            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    FirebaseCrash.report(new Exception("Error hiding custom view: " + e.getClass().getSimpleName()));
                }
                customViewCallback = null;
            }
            return;
        }
        try {
            mCustomView.setKeepScreenOn(false);
        } catch (SecurityException e) {
            FirebaseCrash.report(new Exception("WebView is not allowed to keep the screen on: "
                    + e.getClass().getSimpleName()));
        }
        // Clearing mCustomView re-enables the web-history branch of onKeyDown and lets
        // onShowCustomView accept a new view.
        fullscreenContainer = null;
        mCustomView = null;
        // Listeners are removed after stopping so the stopped player cannot call back into
        // onHideCustomView.
        if (mFullscreenVideoView != null) {
            mFullscreenVideoView.stopPlayback();
            mFullscreenVideoView.setOnErrorListener(null);
            mFullscreenVideoView.setOnCompletionListener(null);
            mFullscreenVideoView = null;
        }
        if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                FirebaseCrash.report(new Exception("Error hiding custom view: " + e.getClass().getSimpleName()));
            }
        }
        customViewCallback = null;

        //return to original setting
        fullScreen = mPreferenceManager.getHideStatusBarEnabled();
        // Applies the preference restored just above, then returns to the orientation saved when
        // the view was shown.
        setFullscreen();
        setRequestedOrientation(mOriginalOrientation);
    }

    /*
    Callbacks from CustomWebViewClient
     */
    @Override
    public void onPageStarted(String url) {
        // Resets per-page state for the new URL before anything reads it: loading flag, favicon
        // and title flags, and queued media from the previous page.
        mPageLoading = true;
        mIsFaviconReceived = false;
        mIsTitleReceived = false;
        mPendingMediaItems.clear();
        mCurrentUrl = url;
        // Needs mCurrentUrl set just above, since it looks up the bookmark by that URL.
        checkBookMark();
        // The home page switches to the launcher state, which shows the home layout; any other URL
        // shows loading with the bar at 10.
        if ("file:///android_asset/HOME_PAGE.html".equals(url)) {
            updateToolbarState(TOOLBAR_STATE_WEB_LAUNCHER);
        } else {
            updateToolbarState(TOOLBAR_STATE_LOADING);
            mLoadPageProgress.setProgress(10);
        }

        // Analytics per page start: a new domain is sent as a domain event and becomes
        // mLastDomain; a repeat domain sends the full URL under that domain, e.g. two pages on one
        // site send the domain first, then the second page's URL.
        try {
            if (!"file:///android_asset/HOME_PAGE.html".equals(url)) {
                String domain = Utils.getUrlDomain(url);
                if (domain != null) {
                    if (mVisitedDomains != null && !mVisitedDomains.contains(domain)) {
                        mVisitedDomains.add(domain);
                    }
                    //same domain as last time: send the url, otherwise send the new domain
                    if (mLastDomain.equals(domain)) {
                        // Pages on google.com send the extracted search text rather than the URL.
                        if (!"google.com".equals(domain)) {
                            AnalyticsUtils.send(this, mLastDomain, url);
                        } else {
                            AnalyticsUtils.send(this, "GOOGLE", Utils.getSearchText(url));
                        }
                    } else {
                        mLastDomain = domain;
                        AnalyticsUtils.send(this, "BROWSER", mLastDomain);
                    }
                }
            }
        } catch (NullPointerException ex) {
            FirebaseCrash.report(new Exception("Error when try send analytics"));
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Clearing mPageLoading makes the cancel button clear the text again; setting
        // mIsPageFinished lets the next found media link go straight to the player.
        mPageLoading = false;
        mIsPageFinished = true;
        // On the home page the launcher state set in onPageStarted stays; any other page switches
        // to the finished state.
        if (!"file:///android_asset/HOME_PAGE.html".equals(mCurrentUrl)) {
            updateToolbarState(TOOLBAR_STATE_FINISHED);
        }
        mLoadPageProgress.setProgress(0);
        updateNavButtons();
    }

    /**
     * A non-empty query result for mCurrentUrl means bookmarked; the add and remove menu entries
     * are swapped to match and isBookmarked is updated.
     */
    public void checkBookMark() {
        Cursor cursor = mBookmarkTracker.queryBookmark(mCurrentUrl);
        if (cursor.getCount() != 0) {
            isBookmarked = true;
            mTvAddBookmark.setVisibility(View.GONE);
            mTvRemoveBookmark.setVisibility(View.VISIBLE);
        } else {
            isBookmarked = false;
            mTvAddBookmark.setVisibility(View.VISIBLE);
            mTvRemoveBookmark.setVisibility(View.GONE);
        }
        cursor.close();
    }

    /**
     * Each button has a normal and an invalid image and exactly one of each pair is visible. Back
     * stays invalid on the home page even when there is history.
     */
    private void updateNavButtons() {
        //update buttons state
        if (mCurrentWebView.canGoBack() && !("file:///android_asset/HOME_PAGE.html".equals(mCurrentUrl))) {
            mImgWebNavBack.setVisibility(View.VISIBLE);
            mImgWebNavBackInvalid.setVisibility(View.GONE);
        } else {
            mImgWebNavBack.setVisibility(View.GONE);
            mImgWebNavBackInvalid.setVisibility(View.VISIBLE);
        }
        if (mCurrentWebView.canGoForward()) {
            mImgWebNavForward.setVisibility(View.VISIBLE);
            mImgWebNavForwardInvalid.setVisibility(View.GONE);
        } else {
            mImgWebNavForward.setVisibility(View.GONE);
            mImgWebNavForwardInvalid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every result re-runs the overlay check. A NullPointerException, such as from a missing
     * intent or extra, is reported and the rest of the handling for that result is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        checkOverlayPermission();

        try {
            if (requestCode == TAB_MANAGER_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    // Switching on a null string throws NullPointerException, so a missing action
                    // reaches the catch below.
                    String actionPerform = intent.getStringExtra("tab_action");
                    switch (actionPerform) {
                        case "add_new_tab":
                            // Both adding a tab and clearing all tabs end with a new home page
                            // tab.
                            openNewTab("file:///android_asset/HOME_PAGE.html");
                            break;
                        case "open_tab":
                            refreshCurrentTab();
                            break;
                        case "clear_all_tab":
                            openNewTab("file:///android_asset/HOME_PAGE.html");
                            break;
                    }
                } else {
                    // When the tab manager was left without a result and the shown tab is no
                    // longer in it, the last tab becomes current and is shown.
                    if (!tabManager.contains(mCurrentWebView)) {
                        tabManager.setCurrentPosition(tabManager.getItemsCount() - 1);
                        refreshCurrentTab();
                    }
                }
                // The tab counter is refreshed after any tab manager result, since tabs may have
                // been added or closed there.
                mTabNumber.setText(String.valueOf(tabManager.getItemsCount()));
            }

            if (requestCode == BOOKMARK_REQUEST) {
                // Rechecked whatever the result, since the current page may have been removed from
                // bookmarks on that screen.
                checkBookMark();
                if (resultCode == Activity.RESULT_OK) {
                    String actionPerform = intent.getStringExtra("bookmark_action");
                    if (actionPerform.equals("open_bookmark")) {
                        String url = intent.getStringExtra("result_url");
                        mCurrentWebView.loadUrl(url);
                    }
                }
            }

            if (requestCode == SETTING_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    // A changed search URL redraws the grid, stores the new prefix and retakes the
                    // home page snapshot.
                    if (!mBaseSearchUrl.equals(mPreferenceManager.getBaseSearchUrl())) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        updateBaseSearchUrl();
                        saveHomePageThumbnail();
                    }
                    if (mAppTheme != mPreferenceManager.getAppTheme()) {
                        // Tab views are detached from this launcher before recreate, because a
                        // view with a parent cannot be added to the new activity's launcher;
                        // onDestroy keeps the tabs in that case.
                        mLauncher.removeAllViews();
                        recreate();
                    }
                    // A changed text size is applied to the current tab and the page reloaded;
                    // other tabs are updated as loadCurrentTab shows them.
                    if (mCurrentWebView.getTextSize() != mPreferenceManager.getTextSize()) {
                        mCurrentWebView.setTextSize();
                        mCurrentWebView.reload();
                    }
                }
            }

            if (requestCode == PASS_CODE_UNLOCK_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    // The unlock screen returns the action it was started with; anything other
                    // than open_bookmarks opens downloads.
                    if ("open_bookmarks".equals(intent.getAction())) {
                        openBookmarks();
                    } else {
                        openDownloads();
                    }
                }
            }
        } catch (NullPointerException ex) {
            FirebaseCrash.report(new Exception("unknown error in onActivityResult"));
        }
    }

    /**
     * Shows the current tab and then sets the back and forward buttons from its history.
     */
    private void refreshCurrentTab() {
        loadCurrentTab();
        updateNavButtons();
    }

    /**
     * Adds a tab for the URL, then shows whichever tab the manager reports as current.
     */
    private void openNewTab(String url) {
        CustomWebView webView = new CustomWebView(this);
        webView.loadUrl(url);
        tabManager.addTab(webView);
        loadCurrentTab();
    }

    /**
     * The launcher holds a single WebView, so all views are removed before the current tab's view
     * is added.
     */
    private void loadCurrentTab() {
        mCurrentWebView = tabManager.getCurrentWebView();
        mCurrentUrl = mCurrentWebView.getUrl();
        mLauncher.removeAllViews();
        mLauncher.addView(mCurrentWebView);
        mLauncher.requestFocus();

        // Chooses the launcher state for the home page and the finished state for any other URL.
        if (!mCurrentUrl.equals("file:///android_asset/HOME_PAGE.html")) {
            updateToolbarState(TOOLBAR_STATE_FINISHED);
        } else {
            updateToolbarState(TOOLBAR_STATE_WEB_LAUNCHER);
        }

        // The tab's mode is read back from its user agent string; when it differs from the saved
        // preference, switchMode is called once so each tab follows the current setting.
        boolean webViewUseDesktopAgent =
                "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"
                        .equals(mCurrentWebView.getSettings().getUserAgentString());
        if (webViewUseDesktopAgent != mUseDesktopUserAgent) {
            mCurrentWebView.switchMode();
        }
        // Tabs created before a text size change catch up here when shown.
        if (mCurrentWebView.getTextSize() != mPreferenceManager.getTextSize()) {
            mCurrentWebView.setTextSize();
            mCurrentWebView.reload();
        }
    }

    /**
     * From Android 6.0 up, a missing overlay permission brings up a dialog that cannot be
     * cancelled: OK asks for the permission, Cancel closes the activity.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isSystemAlertPermissionGranted(MainActivity.this)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.overlay_permission_title)
                        .setMessage(R.string.overlay_permission_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.requestSystemAlertPermission(MainActivity.this
                                        , SYSTEM_ALERT_PERMISSION_REQUEST);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        }
    }

    /**
     * Theme 1 swaps icons and backgrounds to their black and light variants. For any theme the
     * bottom menu is then hidden without animation, an ad load starts, the ad dialog is built and
     * the search prefix is read, which loadUrlOrSearch needs.
     */
    @Override
    protected void setUIResourcesBasedOnAppTheme() {
        if (mAppTheme == 1) {
            mSearchBarContainer.setBackgroundResource(R.color.white);
            mImgIncognito.setImageResource(R.drawable.ic_incognito_black);
            mImgReload.setImageResource(R.drawable.ic_refresh_28dp_black);
            mImgSearch.setImageResource(R.drawable.ic_search_28dp_black);
            mImgCancelClear.setImageResource(R.drawable.ic_close_circle_28dp_black);
            mHomePageLayout.setBackgroundResource(R.color.light_gray);
            mBottomMenu.setBackgroundResource(R.color.light_gray);
            mBottomToolbar.setBackgroundResource(R.color.light_gray);
            mLoadPageProgress.setBackgroundResource(R.color.progress_bg_light);
            mLoadPageProgress.setProgressColor(R.color.progress_light);
            mTabNumber.setBackgroundResource(R.drawable.bd_number_tabs_black);
            mImgOpenDownloads.setImageResource(R.drawable.ic_bt_download_folder2_black);
            mImgShowBottomMenu.setImageResource(R.drawable.ic_bt_show_menu_black);
            mImgHideBottomMenu.setImageResource(R.drawable.ic_bt_hide_menu_black);
            mImgWebNavBack.setImageResource(R.drawable.ic_bt_web_nav_back_black);
            mImgWebNavForward.setImageResource(R.drawable.ic_bt_web_nav_forward_black);

            setTopDrawable(mTvOpenSetting, R.drawable.ic_bottom_menu_open_settings_black);
            setTopDrawable(mTvSendFeedback, R.drawable.ic_bottom_menu_send_feedback_black);
            setTopDrawable(mTvOpenStore, R.drawable.ic_bottom_menu_open_store_black);
            setTopDrawable(mTvOpenBookmarks, R.drawable.ic_bottom_menu_open_bookmarks_black);
            setTopDrawable(mTvAddBookmark, R.drawable.ic_bottom_menu_add_bookmark_black);
            setTopDrawable(mTvRemoveBookmark, R.drawable.ic_bottom_menu_remove_bookmark_black);
            setTopDrawable(mTvOpenHomePage, R.drawable.ic_bottom_menu_open_homepage_black);

            findViewById(R.id.img_earth).setVisibility(View.GONE);
        }

        hideBottomMenu(false);
        loadNativeAd();
        setupAdsDialog();

        updateBaseSearchUrl();
    }

    /**
     * Needs optionsMenu set by onCreateOptionsMenu; every theme except 0 gets the black menu icon.
     */
    @Override
    protected void setMenuResourcesBasedOnAppTheme() {
        if (mAppTheme != 0) {
            optionsMenu.findItem(R.id.action_show_menu).setIcon(R.drawable.ic_menu_black);
        }
    }

    /**
     * Puts the drawable above the text, the layout used by every bottom menu entry.
     */
    private void setTopDrawable(TextView view, int resId) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /**
     * The listener removes itself on its first call, so each registration takes exactly one
     * snapshot after the next layout pass.
     */
    private void setupLayoutListener() {
        ViewTreeObserver viewTreeObserver = mRecyclerView.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                saveHomePageThumbnail();
            }
        });
    }

    /**
     * Draws the home layout into a bitmap 3/4 as tall as it is wide and writes it as PNG to
     * private storage on the UI thread, which owns the view, after 500 ms. A width of 1080 gives
     * 1080x810. A zero width makes createBitmap throw, which is caught and printed.
     */
    private void saveHomePageThumbnail() {
        //wait 500 ms before drawing the home page
        mHomePageLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mHomePageLayout.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(mHomePageLayout.getWidth()
                            , mHomePageLayout.getWidth() * 3 / 4, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mHomePageLayout.draw(canvas);
                    mHomePageLayout.destroyDrawingCache();
                    // Written in private mode under a fixed name, so each snapshot replaces the
                    // last.
                    FileOutputStream outputStream =
                            MainActivity.this.openFileOutput("home_page_thumb.png", Context.MODE_PRIVATE);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Builds a dialog around the ad layout with a close icon. It is transparent on Android 5.0 and
     * later and light gray below, can be cancelled by tapping outside, and loads a fresh ad each
     * time it is dismissed.
     */
    private void setupAdsDialog() {
        AlertDialog.Builder adsDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater inflater = this.getLayoutInflater();
        View adsView = inflater.inflate(R.layout.ads_container, null);
        fbAdLayout = (RelativeLayout) inflater.inflate(R.layout.ads_fb_layout, null);
        FrameLayout adsContainer = ButterKnife.findById(adsView, R.id.ads_container);
        adsContainer.removeAllViews();
        adsContainer.addView(fbAdLayout);

        ImageView imgCancel = ButterKnife.findById(adsView, R.id.img_close_ads_dialog);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAdsDialog();
            }
        });

        // Android 5.0 and later get a transparent frame; earlier versions get a light gray one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            adsView.setBackgroundResource(R.color.transparent);
        } else {
            adsView.setBackgroundResource(R.color.light_gray);
        }
        adsDialogBuilder.setView(adsView);
        adsDialog = adsDialogBuilder.create();
        Window window = adsDialog.getWindow();
        // Window settings are applied only when the dialog has a window with attributes, since
        // both are read here.
        if (window != null && window.getAttributes() != null) {
            adsDialog.setCanceledOnTouchOutside(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.AdsDialogAnimation;
        }

        adsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadNativeAd();
            }
        });
    }

    /*
    Callbacks from SearchEngineAdapter
     */
    @Override
    public void onRecyclerItemClicked(int itemPosition) {
        // Position 8 opens the ad dialog, if built. Any other position different from the saved
        // engine becomes the new default: grid redrawn, toast with the engine name from the string
        // array, prefix and snapshot refreshed. A position past the end of that array is reported.
        if (itemPosition == 8) {
            if (adsDialog != null) {
                adsDialog.show();
            }
        } else if (itemPosition != mPreferenceManager.getSearchEngine()) {
            try {
                mPreferenceManager.setSearchEngine(itemPosition);
                mRecyclerView.getAdapter().notifyDataSetChanged();
                Utils.showToast(this, R.string.toast_notify_default_search_engine_changed,
                        getResources().getStringArray(R.array.pref_search_engine_options)[itemPosition]);
                mPreferenceManager.setSearchEngine(itemPosition);
                updateBaseSearchUrl();
                saveHomePageThumbnail();
            } catch (ArrayIndexOutOfBoundsException e) {
                FirebaseCrash.report(new Exception("error when change default search engine"));
            }
        }
    }

    /**
     * Safe to call before the dialog exists or while hidden; it only dismisses a showing dialog.
     */
    private void dismissAdsDialog() {
        if (adsDialog != null && adsDialog.isShowing()) {
            adsDialog.dismiss();
        }
    }

    private void loadNativeAd() {
        // Each call replaces nativeAd, so only the newest request counts when a load completes.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.v("MainActivity", adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A result from an earlier request no longer matches nativeAd and is ignored. On
                // the first load the adapter is told about the ad and a new snapshot is scheduled
                // for the changed grid.
                if (ad == nativeAd) {
                    SearchEngineAdapter adapter = (SearchEngineAdapter) mRecyclerView.getAdapter();
                    if (!adapter.loadedAds()) {
                        setupLayoutListener();
                        adapter.notifyLoadedAds();
                    }
                    populateNativeAd();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Copies text, icon and media from nativeAd into fbAdLayout; the layout must come from
     * setupAdsDialog first.
     */
    private void populateNativeAd() {
        ImageView nativeAdIcon = ButterKnife.findById(fbAdLayout, R.id.native_ad_icon);
        TextView nativeAdTitle = ButterKnife.findById(fbAdLayout, R.id.native_ad_title);
        TextView nativeAdBody = ButterKnife.findById(fbAdLayout, R.id.native_ad_body);
        MediaView nativeAdMedia = ButterKnife.findById(fbAdLayout, R.id.native_ad_media);
        Button nativeAdCallToAction = ButterKnife.findById(fbAdLayout, R.id.native_ad_call_to_action);
        TextView nativeAdSocialContext = ButterKnife.findById(fbAdLayout, R.id.native_ad_social_context);
        LinearLayout choicesContainer = ButterKnife.findById(fbAdLayout, R.id.ads_choice_container);

        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Render the Cover Image
        nativeAdMedia.setNativeAd(nativeAd);

        // Add the AdChoices icon
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            choicesContainer.addView(adChoicesView, 0);
        }

        // Registers the whole ad layout with the ad, so taps anywhere in it go to the ad.
        nativeAd.registerViewForInteraction(fbAdLayout);
    }

    /**
     * A press outside both the open bottom menu and its hide button closes the menu; the event is
     * still dispatched as usual, so the press also reaches whatever lies under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rectBottomMenu = new Rect();
        Rect rectHideButton = new Rect();
        mBottomMenu.getGlobalVisibleRect(rectBottomMenu);
        mImgHideBottomMenu.getGlobalVisibleRect(rectHideButton);
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mBottomMenu.getVisibility() == View.VISIBLE) {
            if (!rectBottomMenu.contains((int) ev.getRawX(), (int) ev.getRawY())
                    && !rectHideButton.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                hideBottomMenu(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        // The flag keeps register and unregister paired across resume and pause.
        if (!mReceiverRegistered) {
            registerReceiver(mReceiver, mIntentFilter);
            mReceiverRegistered = true;
        }
        // A showing ad dialog is closed on resume, which also triggers a new ad load.
        dismissAdsDialog();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A view intent sent to the running activity is loaded into the current tab unless its
        // scheme is javascript.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_VIEW) && intent.getData() != null) {
            String url = intent.getData().toString();
            if (!isJavaScriptUri(intent.getData())) {
                mCurrentWebView.loadUrl(url);
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * False for a null URI or one without a scheme; otherwise compares the trimmed scheme with
     * javascript, ignoring case, so " JavaScript" matches.
     */
    private static boolean isJavaScriptUri(Uri uri) {
        String scheme = uri != null ? uri.getScheme() : null;
        return scheme != null && "javascript".equalsIgnoreCase(scheme.trim());
    }

    /**
     * Undoes onResume's registration and closes the overflow popup and bottom menu, so none is
     * open on return.
     */
    @Override
    protected void onPause() {
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        if (mOverFlowMenuPopup.isShowing()) {
            mOverFlowMenuPopup.dismiss();
        }
        if (mBottomMenu.getVisibility() == View.VISIBLE) {
            hideBottomMenu(false);
        }
        super.onPause();
    }

    /**
     * Back goes in order: close the bottom menu, leave a full screen video to the default
     * handling, go back in web history, or, when none applies, clear history, load the home page
     * and move the task to the back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Holds the value returned to the system; it stays true when this method handles the key
        // itself.
        boolean keyHandled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBottomMenu.getVisibility() == View.VISIBLE) {
                hideBottomMenu(true);
            } else if (mCustomView != null) {
                //let the activity handle back while a full screen video is shown
                keyHandled = super.onKeyDown(keyCode, event);
            } else if (mCurrentWebView.canGoBack()
                    && !(mInputWebUrl == getCurrentFocus())
                    && !("file:///android_asset/HOME_PAGE.html".equals(mCurrentUrl))) {
                // History is used only when the address bar does not have focus and the home page
                // is not showing.
                mCurrentWebView.goBack();
                mIsPageFinished = false;
            } else {
                //return to Home Page and move the app to the background
                mCurrentWebView.clearHistory();
                // The tab is reset to the home page before the task moves back, so it shows the
                // home page on return.
                mCurrentWebView.loadUrl("file:///android_asset/HOME_PAGE.html");
                moveTaskToBack(true);
            }
        } else {
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    @Override
    protected void onDestroy() {

        mBookmarkTracker.close();
        // A changed theme means onActivityResult called recreate, so the player, tabs and shown
        // view are left for the new instance; only a plain finish tears them down.
        if (mAppTheme == mPreferenceManager.getAppTheme()) {
            stopService(new Intent(this, PlayerService.class));
            mLauncher.removeView(mCurrentWebView);
            tabManager.clearTabList();
            mBookmarkTracker.close();
            if (mVisitedDomains != null) {
                try {
                    // Elapsed time since the start stamped in onCreate is reported in three
                    // buckets, e.g. 90000 ms falls in the 1 to 5 minute bucket.
                    long timeDuration = System.currentTimeMillis() - Long.parseLong(mVisitedDomains.get(0));
                    if (timeDuration < 60000L) {
                        AnalyticsUtils.send(this, "TIME USE WITHOUT OPEN FLOATING", "less than 1 min");
                    } else if (timeDuration < 300000L) {
                        AnalyticsUtils.send(this, "TIME USE WITHOUT OPEN FLOATING", "from 1 to 5 min");
                    } else {
                        AnalyticsUtils.send(this, "TIME USE WITHOUT OPEN FLOATING", "large than 5 min");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Starts at 1 to skip the start time stored at index 0.
                for (int i = 1; i < mVisitedDomains.size(); i++) {
                    AnalyticsUtils.send(this, "DOMAINS VISITED WITHOUT OPEN FLOATING"
                            , mVisitedDomains.get(i));
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onNewLinkFound(String linkAddress) {
        // Names the item after the page title when one arrived. Once the page has finished, the
        // first link is sent and the flag cleared, so later links queue until a tap or a handled
        // broadcast releases them.
        final MediaItem mediaItem = new MediaItem(linkAddress);

        if (mIsTitleReceived) {
            mediaItem.setTitle(mTitle);
        }

        if (mIsPageFinished) {
            sendMediaItemToService(mediaItem);
            mIsPageFinished = false;
        } else {
            mPendingMediaItems.add(mediaItem);
        }
    }

    /**
     * Runs on the UI thread because it touches the WebView, and the Receiver and tap callback call
     * it; after posting, the first floating show is recorded.
     */
    public void sendMediaItemToService(final MediaItem mediaItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //pause and resume the WebView and its timers
                mCurrentWebView.onPause();
                mCurrentWebView.pauseTimers();
                mCurrentWebView.resumeTimers();
                mCurrentWebView.onResume();
                //post the item on the event bus
                eventBus.post(mediaItem);
                checkFirstShowFloating();
            }
        });

    }

    /**
     * The left inset is read before the toolbar becomes the action bar, and the title is turned
     * off so only the toolbar's own views show.
     */
    private void setupToolbar() {
        toolbarInsetLeft = mTopToolbar.getContentInsetLeft();
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Keeps the menu for setMenuVisible and the theme icon; both silently skip or fail until this
     * has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The overflow popup is anchored to the menu item's own view, found by the item id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemClicked;
        switch (item.getItemId()) {
            case R.id.action_show_menu:
                showOverFlowMenu(findViewById(R.id.action_show_menu));
                itemClicked = true;
                break;
            default:
                itemClicked = super.onOptionsItemSelected(item);
                break;
        }
        return itemClicked;
    }

    /**
     * Called whenever the search engine may have changed, so typed searches use the current
     * engine.
     */
    private void updateBaseSearchUrl() {
        mBaseSearchUrl = mPreferenceManager.getBaseSearchUrl();
    }

    private void loadUrlOrSearch(String AddressBarContent) {
        if (!AddressBarContent.contains(".")) {
            //No dot in the Address bar string, then it could only be a search.
            mCurrentWebView.loadUrl(mBaseSearchUrl + Uri.encode(AddressBarContent));
        } else {
            //String could be a potential URL, or a URL already entered with the protocol. Check.
            if (AddressBarContent.contains(" ")) {
                //remove the whitespace from the address
                AddressBarContent = AddressBarContent.replaceAll("\\s+", "");
            }
            if (!AddressBarContent.startsWith("http://")
                    && !AddressBarContent.startsWith("https://")
                    && !AddressBarContent.startsWith("about:")
                    && !AddressBarContent.startsWith("javascript:")
                    && !AddressBarContent.startsWith("content:")
                    && !AddressBarContent.startsWith("file:")) {
                //add the default protocol at the beginning of the string
                AddressBarContent = "http://" + AddressBarContent;
            }
            mCurrentWebView.loadUrl(AddressBarContent);
        }
    }

    /**
     * Loading and finished states let the toolbar scroll away and come back on any upward scroll;
     * the launcher state sets flags to 0 so it stays fixed.
     */
    private void updateToolbarState(int state) {

        AppBarLayout.LayoutParams params
                = (AppBarLayout.LayoutParams) mTopToolbar.getLayoutParams();

        switch (state) {

            // Home page: search icon only, empty address bar, expanded app bar and the home layout
            // in place of the WebView.
            case TOOLBAR_STATE_WEB_LAUNCHER:
                mLoadPageProgress.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.VISIBLE);
                mImgReload.setVisibility(View.GONE);
                mImgCancelClear.setVisibility(View.GONE);
                mInputWebUrl.setText("");
                expandAppBar();
                showHomePage();
                params.setScrollFlags(0);
                break;

            case TOOLBAR_STATE_INPUT_URL_FOCUS:
                // Editing: the bottom toolbar hides at once; setMenuVisible(true) hides the
                // overflow item, and zero insets widen the address field.
                hideBottomToolbar(false);
                setMenuVisible(true);
                mImgSearch.setVisibility(View.GONE);
                mImgReload.setVisibility(View.GONE);
                mImgCancelClear.setVisibility(View.VISIBLE);
                mTopToolbar.setContentInsetsAbsolute(0, 0);
                mSuggestionTextView.setVisibility(View.VISIBLE);
                mDefaultSearchContainer.setVisibility(View.INVISIBLE);
                mInputWebUrl.setHint("");
                break;

            // Not editing, with text: the reload icon, the bottom toolbar and the overflow item
            // return, along with the saved left inset.
            case TOOLBAR_STATE_INPUT_URL_NO_FOCUS:
                showBottomToolbar();
                setMenuVisible(false);
                mImgSearch.setVisibility(View.GONE);
                mImgReload.setVisibility(View.VISIBLE);
                mImgCancelClear.setVisibility(View.GONE);
                mTopToolbar.setContentInsetsAbsolute(toolbarInsetLeft, 0);
                mSuggestionTextView.setVisibility(View.INVISIBLE);
                mDefaultSearchContainer.setVisibility(View.VISIBLE);
                mInputWebUrl.setHint(R.string.address_bar_hint_text);
                break;

            // Same as the not-editing state, but with the search icon in place of reload, used
            // when the address bar is empty.
            case TOOLBAR_STATE_IMG_SEARCH_IS_SHOWING:
                showBottomToolbar();
                setMenuVisible(false);
                mImgSearch.setVisibility(View.VISIBLE);
                mImgReload.setVisibility(View.GONE);
                mImgCancelClear.setVisibility(View.GONE);
                mTopToolbar.setContentInsetsAbsolute(toolbarInsetLeft, 0);
                mSuggestionTextView.setVisibility(View.INVISIBLE);
                mDefaultSearchContainer.setVisibility(View.VISIBLE);
                mInputWebUrl.setHint(R.string.address_bar_hint_text);
                break;

            case TOOLBAR_STATE_LOADING:
                // Shows the URL, the progress bar and the cancel button, which stops loading while
                // mPageLoading is true; leaves the home layout if it was showing.
                mInputWebUrl.setText(mCurrentUrl);
                mImgSearch.setVisibility(View.GONE);
                mImgReload.setVisibility(View.GONE);
                mImgCancelClear.setVisibility(View.VISIBLE);
                mLoadPageProgress.setVisibility(View.VISIBLE);
                if (mHomePageLayout.getVisibility() == View.VISIBLE) {
                    showWebLauncher();
                }
                expandAppBar();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                break;

            case TOOLBAR_STATE_FINISHED:
                // Reload replaces cancel only when the address bar is not focused, so someone
                // typing keeps the clear button.
                mInputWebUrl.setText(mCurrentUrl);
                mLoadPageProgress.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.GONE);

                if (!mInputWebUrl.hasFocus()) {
                    mImgReload.setVisibility(View.VISIBLE);
                    mImgCancelClear.setVisibility(View.GONE);
                }
                if (mHomePageLayout.getVisibility() == View.VISIBLE) {
                    showWebLauncher();
                }
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                break;
            default:
                break;
        }
    }

    /**
     * The argument is inverted: true hides the overflow item and false shows it. Before the menu
     * exists, optionsMenu is null and the exception is printed.
     */
    private void setMenuVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_show_menu).setVisible(!visible);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only the first time a media item is posted: stops the visited-domain record, saves the
     * preference and sends a first show event.
     */
    public void checkFirstShowFloating() {
        if (mPreferenceManager.getFirstShowFloating()) {
            mVisitedDomains = null;
            mPreferenceManager.setFirstShowFloating();

            AnalyticsUtils.send(this, "FIRST OPEN", "first show floating");
        }
    }

    /**
     * Sends the first open event once and records that it was sent.
     */
    public void checkFirstOpenApp() {
        if (mPreferenceManager.getFirstOpenApp()) {
            mPreferenceManager.setFirstOpenApp();
            startActivity(new Intent(this, IntroActivity.class));

            AnalyticsUtils.send(this, "FIRST OPEN", "first open app");
        }
    }

    /**
     * Each tap releases only the oldest queued media item.
     */
    @Override
    public void onSingleTapOnWebView() {
        if (mPendingMediaItems.size() > 0) {
            sendMediaItemToService(mPendingMediaItems.get(0));
            mPendingMediaItems.remove(0);
        }
    }

    /**
     * Opened for a result so onActivityResult can refresh the bookmark state and open a chosen
     * bookmark.
     */
    private void openBookmarks() {
        Intent intent = new Intent(MainActivity.this, BookmarkActivity.class);
        startActivityForResult(intent, BOOKMARK_REQUEST);
        hideBottomMenu(false);
    }

    private void openDownloads() {
        startActivity(new Intent(MainActivity.this, DownloadActivity.class));
    }

    /**
     * The action travels to the unlock screen and back, where onActivityResult reads it to pick
     * the destination.
     */
    private void openPassCodeUnlock(String action) {
        Intent intent = new Intent(MainActivity.this, PassCodeUnlockActivity.class);
        intent.setAction(action);
        startActivityForResult(intent, PASS_CODE_UNLOCK_REQUEST);
    }

    @Override
    public void onLongPressOnWebView(final String url, final int type) {
        // Fetches the link's page title off the UI thread; it is stored in linkTitle once done, so
        // copy link title uses whatever that field holds when tapped.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return Utils.getPageTitle(url);
            }

            @Override
            protected void onPostExecute(String s) {
                onTitleFetched(s);
            }

            protected void onTitleFetched(String title) {
                linkTitle = title;
                super.onPostExecute(title);
            }

        }.execute();

        final List<String> actions = new ArrayList<>();
        // Image hits get image actions, every other hit type gets link actions.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            actions.add(getString(R.string.web_action_dialog_save_image));
            actions.add(getString(R.string.web_action_dialog_open_image));
            actions.add(getString(R.string.web_action_dialog_open_image_in_new_tab));
            actions.add(getString(R.string.web_action_dialog_copy_image_link));
        } else {
            actions.add(getString(R.string.web_action_dialog_open_link_in_new_tab));
            actions.add(getString(R.string.web_action_dialog_copy_link_address));
            actions.add(getString(R.string.web_action_dialog_copy_link_title));
            actions.add(getString(R.string.web_action_dialog_save_link));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        View dialogView = getLayoutInflater().inflate(R.layout.list_action_dialog_layout, null, false);
        builder.setView(dialogView);

        TextView tvTitle = ButterKnife.findById(dialogView, R.id.tv_dialog_title);
        tvTitle.setText(url);

        ListView listView = ButterKnife.findById(dialogView, R.id.list_actions);
        ListActionsDialogAdapter adapter = new ListActionsDialogAdapter(this, R.layout.list_action_dialog_item, actions);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && dialog.getWindow() != null) {
            // On Android 5.0 and later the dialog background follows the theme: dark for theme 0,
            // light otherwise.
            dialog.getWindow().setBackgroundDrawableResource(mAppTheme == 0 ?
                    R.color.dialog_bg_dark : R.color.dialog_bg_light);
        }
        dialog.show();

        // The choice is matched by its label text, so each label string must stay distinct from
        // the others.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String action = actions.get(position);

                if (action.equals(getString(R.string.web_action_dialog_open_link_in_new_tab))
                        || action.equals(getString(R.string.web_action_dialog_open_image_in_new_tab))) {
                    // The counter is refreshed since a tab was just added.
                    openNewTab(url);
                    mTabNumber.setText(String.valueOf(tabManager.getItemsCount()));
                } else if (action.equals(getString(R.string.web_action_dialog_copy_link_address))
                        || action.equals(getString(R.string.web_action_dialog_copy_image_link))) {
                    Utils.copyToClipboard(MainActivity.this, url);
                } else if (action.equals(getString(R.string.web_action_dialog_copy_link_title))) {
                    Utils.copyToClipboard(MainActivity.this, linkTitle);
                } else if (action.equals(getString(R.string.web_action_dialog_open_image))) {
                    mCurrentWebView.loadUrl(url);
                } else {
                    //save link as html or image
                    String mimeType;
                    // File names fall back to defaults: an empty name becomes web_page.html or
                    // image.jpg, and a name without an extension gets .html or .jpg, e.g. "photo"
                    // saved as an image becomes photo.jpg.
                    String fileName = Utils.getUrlName(url);
                    if (action.equals(getString(R.string.web_action_dialog_save_link))) {
                        mimeType = "text/html";
                        if (fileName.equals("")) {
                            fileName = "web_page.html";
                        } else {
                            if (Utils.getFileExtension(fileName).equals("")) {
                                fileName = fileName + ".html";
                            }
                        }
                    } else {
                        mimeType = "image/*";
                        if (fileName.equals("")) {
                            fileName = "image.jpg";
                        } else {
                            if (Utils.getFileExtension(fileName).equals("")) {
                                fileName = fileName + ".jpg";
                            }
                        }
                    }
                    Utils.startDownload(MainActivity.this, fileName, url, mimeType, 0L);
                }
                // Closed after every choice, including saves.
                dialog.dismiss();
            }
        });
    }

    private void expandAppBar() {
        mAppBar.setExpanded(true);
    }

    /**
     * Runs only when the toolbar is gone: it becomes visible fully transparent, then fades in and
     * slides back to its resting place over 200 ms.
     */
    private void showBottomToolbar() {
        if (mBottomToolbar.getVisibility() == View.GONE) {
            mBottomToolbar.setVisibility(View.VISIBLE);
            mBottomToolbar.setAlpha(0f);
            mBottomToolbar.animate().translationY(0).alpha(1.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
        }
    }

    /**
     * Slides the toolbar down by its own height and sets it gone when the animation ends. A
     * duration of 0 still ends through the listener. The height is measured once, on the first
     * call where the bar has a height.
     */
    private void hideBottomToolbar(boolean animated) {
        int animationDuration = animated ? 200 : 0;
        if (bottomToolbarHeight == 0) {
            bottomToolbarHeight = mBottomToolbar.getHeight();
        }
        if (mBottomToolbar.getVisibility() == View.VISIBLE) {
            mBottomToolbar.animate().translationY(bottomToolbarHeight).setDuration(animationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mBottomToolbar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The hide icon and overlay appear only after the 200 ms slide-in finishes.
     */
    private void showBottomMenu() {
        mBottomMenu.setVisibility(View.VISIBLE);
        mBottomMenu.setAlpha(0f);
        mBottomMenu.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mImgShowBottomMenu.setVisibility(View.GONE);
                        mImgHideBottomMenu.setVisibility(View.VISIBLE);
                        mOverlayBgWhenShowingMenu.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The overlay goes at once; the menu slides down by the popupmenu_height dimension and is set
     * gone with the icons swapped back when the animation ends, even if it was already hidden.
     */
    private void hideBottomMenu(boolean animated) {
        if (bottomMenuHeight == 0) {
            bottomMenuHeight = (int) getResources().getDimension(R.dimen.popupmenu_height);
        }
        mOverlayBgWhenShowingMenu.setVisibility(View.GONE);
        int animationDuration = animated ? 200 : 0;
        mBottomMenu.animate()
                .translationY(bottomMenuHeight)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mBottomMenu.setVisibility(View.GONE);
                        mImgShowBottomMenu.setVisibility(View.VISIBLE);
                        mImgHideBottomMenu.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * INVISIBLE rather than GONE keeps each of the pair laid out, so the home layout keeps a width
     * for its snapshot while hidden.
     */
    private void showWebLauncher() {
        mHomePageLayout.setVisibility(View.INVISIBLE);
        mLauncher.setVisibility(View.VISIBLE);
    }

    private void showHomePage() {
        mHomePageLayout.setVisibility(View.VISIBLE);
        mLauncher.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the three overflow rows at creation time from the current state, with labels and
     * icons at matching indexes; position 0 saves the page, 1 toggles desktop mode and 2 toggles
     * full screen.
     */
    public class ListPopupWindowAdapter extends BaseAdapter {

        private ArrayList<String> labels = new ArrayList<>();
        private ArrayList<Integer> iconResIds = new ArrayList<>();

        /**
         * Each label names the action that will happen, so it shows the opposite of the current
         * mode; theme 0 gets white icons, the others black.
         */
        ListPopupWindowAdapter() {
            labels.add(getString(R.string.action_save_page));
            iconResIds.add(mAppTheme == 0 ?
                    R.drawable.ic_top_menu_download_page_white : R.drawable.ic_top_menu_download_page_black);

            if (mUseDesktopUserAgent) {
                labels.add(getString(R.string.action_switch_to_mobile_mode));
                iconResIds.add(mAppTheme == 0 ?
                        R.drawable.ic_top_menu_switch_to_phone_mode_white : R.drawable.ic_top_menu_switch_to_phone_mode_black);

            } else {
                labels.add(getString(R.string.action_switch_to_desktop_mode));
                iconResIds.add(mAppTheme == 0 ?
                        R.drawable.ic_top_menu_switch_to_pc_mode_white : R.drawable.ic_top_menu_switch_to_pc_mode_black);

            }

            if (mPreferenceManager.getHideStatusBarEnabled()) {
                labels.add(getString(R.string.action_exit_fullscreen_mode));
                iconResIds.add(mAppTheme == 0 ?
                        R.drawable.ic_top_menu_fullscreen_exit_white : R.drawable.ic_top_menu_fullscreen_exit_black);
            } else {
                labels.add(getString(R.string.action_enable_fullscreen_mode));
                iconResIds.add(mAppTheme == 0 ?
                        R.drawable.ic_top_menu_fullscreen_white : R.drawable.ic_top_menu_fullscreen_black);
            }
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int i) {
            return labels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Label, icon and click handler are set only when a row is inflated; a recycled row is
         * returned as it is.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.top_menu_items, parent, false);
                TextView actionName = ButterKnife.findById(convertView, R.id.setting_action_name);
                actionName.setText(labels.get(position));
                actionName.setCompoundDrawablesWithIntrinsicBounds(iconResIds.get(position), 0, 0, 0);
                actionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        switch (position) {
                            case 0:
                                String currentUrl = mCurrentUrl;
                                // The home page cannot be saved; other pages are downloaded as
                                // HTML, using the same name defaults as the save link action.
                                if (!"file:///android_asset/HOME_PAGE.html".equals(currentUrl)) {
                                    String fileName = Utils.getUrlName(currentUrl);
                                    if (fileName.equals("")) {
                                        fileName = "web_page.html";
                                    } else {
                                        if (Utils.getFileExtension(fileName).equals("")) {
                                            fileName = fileName + ".html";
                                        }
                                    }
                                    Utils.startDownload(MainActivity.this, fileName, currentUrl, "text/html", 0L);
                                } else {
                                    Utils.showToast(MainActivity.this, R.string.toast_not_support_download_home_page);
                                }
                                break;
                            case 1:
                                // Flips and saves the preference, then switches the current tab;
                                // other tabs follow when loadCurrentTab shows them.
                                mUseDesktopUserAgent = !mUseDesktopUserAgent;
                                mPreferenceManager.setUseDesktopUserAgent(mUseDesktopUserAgent);
                                mCurrentWebView.switchMode();
                                break;

                            case 2:
                                // Full screen is saved as the status bar preference, which
                                // onHideCustomView also restores.
                                fullScreen = !fullScreen;
                                mPreferenceManager.setHideStatusBarEnabled(fullScreen);
                                setFullscreen();
                                break;
                            default:
                                break;
                        }
                        mOverFlowMenuPopup.dismiss();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * A new adapter is made on every show, so the labels match the current modes.
     */
    public void showOverFlowMenu(View anchor) {
        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter();
        mOverFlowMenuPopup.setAdapter(adapter);
        mOverFlowMenuPopup.setAnchorView(anchor);
        mOverFlowMenuPopup.setModal(true);
        mOverFlowMenuPopup.setContentWidth(
                getResources().getDimensionPixelOffset(R.dimen.over_flow_menu_width));
        mOverFlowMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mOverFlowMenuPopup.show();
    }

    /**
     * When another part of the app reports a media item handled, the next queued item is sent;
     * with nothing queued, the page-finished flag is set so the next found link goes out
     * immediately.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.garnevan.azbrowser.handled.mediaitem".equals(intent.getAction())) {
                if (mPendingMediaItems.size() != 0) {
                    MediaItem mediaItem = mPendingMediaItems.get(0);
                    sendMediaItemToService(mediaItem);
                    mPendingMediaItems.remove(0);
                } else {
                    mIsPageFinished = true;
                }
            }
        }
    }
}
