/*
 * Extends WebView with nested scrolling, switching between a fixed mobile and desktop user agent,
 * the stored text zoom, downloads through Utils, and reports of single taps and long presses to
 * its context. Only the single-Context constructor sets it up, in this order: injection, then
 * setContext wiring the page clients and a GestureDetector to the context, then initSettings. Each
 * touch reaches the GestureDetector through a listener that never consumes it, and then
 * onTouchEvent. onTouchEvent shares scroll distances with a nested scrolling parent before the
 * WebView scrolls. A long press asks the WebView for the focused node's href and gets it back
 * through a Handler.
 */
package com.garnevan.azbrowser.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.Utils;

import javax.inject.Inject;

/**
 * CustomWebView adds nested scrolling, mobile/desktop user agent switching and download handling
 */

public class CustomWebView extends WebView implements NestedScrollingChild {

    /**
     * Reused output array for nested scroll dispatch; index 1 holds how far this view moved in its
     * window during the call.
     */
    private final int[] windowOffset;
    /**
     * Index 1 holds the vertical pixels the parent consumed in a pre-scroll.
     */
    private final int[] consumedOffset;
    private Context context;
    private WebSettings settings;
    /**
     * Text zoom in percent, as last read from preferences by setTextSize.
     */
    private int textSize;
    /**
     * The context passed to setContext; it receives this view's callbacks, including the handler's.
     */
    private Callbacks callbacks;
    private WebViewHandler handler;
    private GestureDetector gestureDetector;
    private NestedScrollingChildHelper nestedScrollingHelper;
    /**
     * Total vertical movement of the view in its window during the current gesture, reset on every
     * ACTION_DOWN.
     */
    private int scrollOffsetY;
    /**
     * Finger Y of the last handled event, corrected for window movement so that movement is not
     * counted again as finger travel.
     */
    private int lastTouchY;

    /**
     * Read for the starting user agent and the text zoom.
     */
    @Inject AppPreferenceManager preferenceManager;


    public CustomWebView(Context context) {
        super(context);
        windowOffset = new int[2];
        consumedOffset = new int[2];

        // Must come before initSettings, which reads preferenceManager; setContext must also come
        // first, since the listeners set there use context and gestureDetector.
        AzBrowserApp.getAppComponent().inject(this);

        setContext(context);
        initSettings();
    }

    /**
     * Used when inflating from XML; these constructors create only the offset arrays and leave the
     * rest of the setup to the single-Context constructor.
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowOffset = new int[2];
        consumedOffset = new int[2];
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowOffset = new int[2];
        consumedOffset = new int[2];
    }

    public void setContext(Context context) {

        this.context = context;
        // The context must implement Callbacks here and in CustomWebChromeClient, or a cast throws
        // ClassCastException.
        callbacks = (Callbacks) context;
        setWebViewClient(new CustomWebViewClient(this.context));
        setWebChromeClient(new CustomWebChromeClient(this.context));

        gestureDetector = new GestureDetector(this.context, new CustomGestureListener(this));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {

        handler = new WebViewHandler(this);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);

        String mobileUA = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
        String desktopUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        // Starts in desktop mode only if the stored preference says so; switchMode and loadUrl
        // later tell the modes apart by comparing against these exact strings.
        String currentUA = preferenceManager.getUseDesktopUserAgent() ? desktopUA : mobileUA;

        settings = getSettings();
        settings.setUserAgentString(currentUA);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setAppCacheEnabled(false);
        // Pinch zoom is on while the on-screen zoom buttons are hidden; wide viewport with
        // overview mode lays pages out wide and zooms out to fit.
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        setTextSize();

        setDrawingCacheEnabled(true);
        setNestedScrollingEnabled(true);
        setWebViewClient(new CustomWebViewClient(context));
        setWebChromeClient(new CustomWebChromeClient(context));
        setDownloadListener(new AZDownloadListener());
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the WebView still handle every event after the
                // detector has seen it.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Re-reads the preference, so calling it again applies a changed setting; it needs settings,
     * which initSettings assigns.
     */
    public void setTextSize() {

        textSize = preferenceManager.getTextSize();
        settings.setTextZoom(textSize);
    }

    public int getTextSize() {
        return textSize;
    }

    // change between mobile & desktop view
    public void switchMode() {

        String mobileUA = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
        String desktopUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";

        // Any agent other than the exact mobile string is treated as desktop and switched to
        // mobile.
        String currentUA = settings.getUserAgentString();
        if (mobileUA.equals(currentUA)) { //switch to desktop UA

            settings.setUserAgentString(desktopUA);
            loadUrl(removeMobilePrefix(getUrl()));
        } else { //desktop UA --> switch to mobile UA

            settings.setUserAgentString(mobileUA);
            // Mobile mode keeps the current URL and only refetches it with the new agent.
            reload();
        }
    }

    @Override
    public void loadUrl(String url) {

        String desktopUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";

        String currentUA = settings.getUserAgentString();
        // Only in desktop mode is a leading m. host removed; in mobile mode the URL loads as
        // given.
        if (desktopUA.equals(currentUA)) {
            url = removeMobilePrefix(url);
        }

        super.loadUrl(url);
    }

    /**
     * Returns the URL unchanged unless Utils reports a domain starting with m.; then the first
     * match of the pattern m. in the URL is removed.
     */
    private String removeMobilePrefix(String url) {

        String domain = Utils.getUrlDomain(url);
        if (domain != null && domain.startsWith("m."))
            return url.replaceFirst("m.", "");

        return url;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;

        // The copy is taken before any offset is applied; ACTION_MOVE adjusts and passes on the
        // copy, while the other actions pass on the original.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            scrollOffsetY = 0;
        }

        int motionY = (int) event.getY();
        // Shifts the original event by this gesture's window movement so far, correcting its
        // position for how far the view has moved.
        event.offsetLocation(0, scrollOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = motionY;
                // Announces a vertical nested scroll so a parent can take part in the moves that
                // follow.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;
            // A second finger ends the nested scroll, just as lifting or cancelling does.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, e.g. lastTouchY 500 and motionY 470 give 30.
                int deltaY = lastTouchY - motionY;
                // The parent may consume part of the distance first and move this view; what is
                // left is the distance for this view.
                if (dispatchNestedPreScroll(0, deltaY, consumedOffset, windowOffset)) {
                    deltaY -= consumedOffset[1];
                    motionEvent.offsetLocation(0, windowOffset[1]);
                    scrollOffsetY += windowOffset[1];
                }
                int oldY = getScrollY();
                lastTouchY = motionY - windowOffset[1];
                // only upward finger movement is passed to the nested scrolling parent
                if (deltaY < 0) {
                    // Clamped at the top, e.g. oldY 10 and deltaY -30 give newY 0, -10 consumed and
                    // dyUnconsumed -20.
                    int newY = Math.max(0, oldY + deltaY);
                    int dyUnconsumed = deltaY - (newY - oldY);
                    // Reports the part taken here and the leftover so the parent can use the rest;
                    // if the view moved, the touch position and offset are corrected again.
                    if (dispatchNestedScroll(0, newY - oldY, 0, dyUnconsumed, windowOffset)) {
                        lastTouchY -= windowOffset[1];
                        motionEvent.offsetLocation(0, windowOffset[1]);
                        scrollOffsetY += windowOffset[1];
                    }
                }
                // The copy is recycled once the WebView has handled it.
                returnValue = super.onTouchEvent(motionEvent);
                motionEvent.recycle();
            default:
                break;
        }

        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Draws the view into a new bitmap as wide as the view and three quarters as tall, e.g. width
     * 1080 gives 1080 by 810, so only the top 4:3 area is captured. A width of 0 makes
     * createBitmap throw, and the method returns null.
     */
    public Bitmap getThumbnail() {

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(getWidth(), getWidth() * 3 / 4, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);

            destroyDrawingCache();
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Static, so it reaches the view only through its own field. It receives the message that
     * requestFocusNodeHref sends back and reports the current hit test result.
     */
    private static class WebViewHandler extends Handler {

        private CustomWebView webView;

        WebViewHandler(CustomWebView webView) {
            this.webView = webView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HitTestResult result = webView.getHitTestResult();
            // Nothing is reported when the hit test has no extra, such as a link URL or image
            // source.
            if (result != null && result.getExtra() != null) {
                webView.callbacks.onLongPressOnWebView(result.getExtra(), result.getType());
            }
        }
    }

    /**
     * The message is targeted at the handler so the WebView can send it back once the focused
     * node's href is known.
     */
    public void onLongPress() {
        Message msg = handler.obtainMessage();
        if (msg != null) msg.setTarget(handler);
        requestFocusNodeHref(msg);
    }

    public class AZDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            // guessFileName derives a name from the content disposition, URL and MIME type; the
            // fallback covers a null result.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            if (fileName == null) fileName = "web_page.html";

            // Rebuilds the name from the base name as reformatted by Utils plus the extension
            // Utils extracts.
            String fileMainName = Utils.reFormatFileName(Utils.getFileMainName(fileName));
            String fileExtension = Utils.getFileExtension(fileName);
            fileName = fileMainName + fileExtension;

            Utils.startDownload(context, fileName, url, mimetype, contentLength);
        }
    }

    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        private CustomWebView webView;
        /**
         * Cleared during a double tap and set again when the next press is shown, so a long press
         * inside a double-tap gesture is not reported.
         */
        private boolean longPressEnabled = true;

        CustomGestureListener(CustomWebView webView) {
            this.webView = webView;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            if (longPressEnabled) webView.onLongPress();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Called only once the detector has ruled out a second tap.
            callbacks.onSingleTapOnWebView();

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            longPressEnabled = false;

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

            longPressEnabled = true;
        }
    }

    /**
     * Implemented by the context passed to setContext.
     */
    public interface Callbacks {
        void onSingleTapOnWebView();
        void onLongPressOnWebView(String extra, int type);
    }
}
