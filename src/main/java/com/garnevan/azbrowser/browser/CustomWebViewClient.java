/*
 * Watches a WebView's navigations and resource requests to block listed ad hosts, hand YouTube
 * pages to an outside app, and report audio and video links to the hosting Activity through
 * Callbacks. onPageStarted resets the per-page state (videoId, awaitingVideoPlayback,
 * interceptedLinks) and records currentDomain. shouldOverrideUrlLoading and shouldInterceptRequest
 * then read that state to decide whether a link is reported directly, checked over HTTP first, or
 * probed with MediaPlayer. A YouTube watch is caught in two steps: a request carrying video_id
 * stores the id, and the next videoplayback request opens that id externally.
 */
package com.garnevan.azbrowser.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.player.videoextractor.VimeoExtractor;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.Utils;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Id taken from the last video_id request on the current page, null otherwise; while it is
     * set, plain videoplayback requests are not checked for reporting.
     */
    private String videoId;
    /**
     * True between a video_id request and the next videoplayback request, which then opens the
     * stored videoId in an outside app.
     */
    private boolean awaitingVideoPlayback;
    /**
     * Domain of the page being shown, set on page start and on each followed link; it decides
     * whitelisting and the vimeo and dreamfilmhd rules in shouldInterceptRequest.
     */
    private String currentDomain;
    private Host host;
    private Context context;
    public interface Callbacks{
        void onNewLinkFound(String newLink);
        void onPageStarted(String url);
        void onPageFinished(String url);
    }
    private Callbacks callbacks;
    private Set<String> interceptedLinks;
    /**
     * Filled by the inject call in the constructor and null before it; the URL callbacks read
     * preferences from it.
     */
    @Inject AppPreferenceManager appPreferenceManager;

    CustomWebViewClient(Context context){
        super();
        this.context = context;
        videoId = null;
        host = new Host(context);
        awaitingVideoPlayback = false;
        // Throws ClassCastException when the context does not implement Callbacks.
        callbacks = (Callbacks) context;
        interceptedLinks = Collections.synchronizedSet(new HashSet<String>());
        AzBrowserApp.getAppComponent().inject(this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        videoId = null;
        // Clearing here lets a link reported on an earlier page be reported again on this one.
        interceptedLinks.clear();
        callbacks.onPageStarted(url);
        awaitingVideoPlayback = false;
        String domain = Utils.getUrlDomain(url);
        // A YouTube page goes to the outside app and the WebView steps back, so currentDomain
        // keeps the previous page's domain.
        if ("youtube.com".equals(domain) || "m.youtube.com".equals(domain)){
            openInExternalApp(url);
            view.goBack();
        } else currentDomain = domain;
        super.onPageStarted(view, url, favicon);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads share the String version, so older and newer Android releases take the
        // same path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts true, so the ad-host, YouTube and direct-media branches stop the WebView from
        // loading the URL; only the branches that call super let it load.
        boolean returnValue = true;
        String urlDomain = Utils.getUrlDomain(url);

        if (host.isAdUrl(url)){
            // An ad link is neither loaded nor recorded as currentDomain; the toast names its
            // domain.
            Utils.showToast(context, R.string.toast_remove_ads, urlDomain);
        } else {
            currentDomain = urlDomain;

            if ("youtube.com".equals(currentDomain) || "m.youtube.com".equals(currentDomain)){
                openInExternalApp(url);
            } else {
                // Vimeo pages still fall through to the media check below, so they load normally
                // unless the URL names an .mp3 or .mp4.
                if ("vimeo.com".equals(currentDomain) || "m.vimeo.com".equals(currentDomain)){
                    if (appPreferenceManager.getNotifyVimeoVideo()){
                        Utils.showToast(context, R.string.toast_notify_vimeo_videos_add);

                        appPreferenceManager.setNotifyVimeoVideo();
                    }
                }

                // A substring test, so ".mp4" anywhere in the URL, query included, counts; such a
                // link is reported instead of loaded, while one tagged source=youtube loads
                // normally.
                if (url.contains(".mp3") || url.contains(".mp4")){
                    if (!url.contains("source=youtube")){
                        callbacks.onNewLinkFound(url);
                    } else {
                        returnValue = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    returnValue = super.shouldOverrideUrlLoading(view, url);
                }
            }
        }
        return returnValue;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            throws NullPointerException {
        WebResourceResponse webResourceResponse;

        if (host.isAdUrl(url)){
            // blocked ad hosts get an empty response
            webResourceResponse = new WebResourceResponse("text/plain",
                    "UTF-8", new ByteArrayInputStream("".getBytes()));
        } else {
            // Set only by the last branch; the other branches report or open links themselves, or
            // do nothing.
            String mediaLink = null;

            // Clearing the flag first means later videoplayback requests on the page don't reopen
            // the video; videoId stays set, so they also skip the reachability branch below.
            if (awaitingVideoPlayback && url.contains("videoplayback")){
                awaitingVideoPlayback = false;
                openInExternalApp("http://youtube.com/watch?v=" + videoId);

            } else if (url.contains("youtube.com") && url.contains("video_id")){
                // the 11 characters after "video_id=" are the YouTube video id
                awaitingVideoPlayback = true;
                // The 9 skips "video_id=" (8 letters plus "="), e.g. "...video_id=abcdefghijk&..."
                // gives begin pointing at "a" and an id "abcdefghijk"; a URL with fewer than 11
                // characters after it keeps what there is.
                int begin = url.indexOf("video_id") + 9;
                videoId = url.substring(Math.min(begin, url.length()), Math.min(begin + 11, url.length()));

            } else if ((url.contains("videoplayback") || url.contains("lh3.googleusercontent.com"))
                    && videoId == null && !url.contains("source=youtube")){
                // Blocks until the server answers or the connection fails, holding up this
                // resource request meanwhile.
                checkUrlReachable(url);

            } else if (url.contains("player.vimeo.com/video")){
                // Runs on the shared thread pool, so nothing here waits for the extraction.
                new VimeoExtractor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

            } else if ((url.contains("vkpass.com/hop") && "dreamfilmhd.bz".equals(currentDomain))
                    || url.contains(".mp3") || url.contains(".mp4")){
                mediaLink = url;
            }

            // interceptedLinks stops the same link being reported twice on one page, also when
            // requests arrive on several threads at once; it is cleared in onPageStarted.
            if (mediaLink != null && !mediaLink.contains("source=youtube")
                    && !"vimeo.com".equals(currentDomain) && interceptedLinks.add(mediaLink)){

                // On whitelisted page domains links are reported without probing, except
                // dailymotion links, which get an HTTP check; on other domains a link must open in
                // MediaPlayer before it is reported.
                if (host.isWhitelisted(currentDomain)){
                    if (mediaLink.contains("dailymotion.com")){
                        checkUrlReachable(mediaLink);
                    } else callbacks.onNewLinkFound(mediaLink);
                } else probeMediaLink(mediaLink);
            }

            // Every non-ad request, reported or not, still loads through the default handling.
            webResourceResponse = super.shouldInterceptRequest(view, url);
        }
        return webResourceResponse;
    }

    /**
     * Called both from navigation callbacks and from shouldInterceptRequest; startActivity throws
     * ActivityNotFoundException if no app handles the URL.
     */
    private void openInExternalApp(String url){
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        appIntent.putExtra("com.garnevan.azbrowser.Origin", 1);
        context.startActivity(appIntent);
        Utils.showToastFromBackground(R.string.toast_youtube_not_supported, true);
    }

    @Override
    public void onPageFinished(WebView view, String url){
        callbacks.onPageFinished(url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    private void checkUrlReachable(String url){
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();

            // The status value is ignored, so a 404 or 500 still leads to a report; only an
            // exception such as a bad URL or no network stops it.
            httpUrlConnection.getResponseCode();

            // the server answered, so report the link
            callbacks.onNewLinkFound(url);

            Log.v("APP-TAG", url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally frees the connection whether or not the check succeeded.
            if (httpUrlConnection!=null) httpUrlConnection.disconnect();
        }
    }

    private void probeMediaLink(final String url){
        // A null player makes release throw, which the catch swallows, so unplayable links are
        // silently skipped.
        try {// MediaPlayer.create returns null if the link cannot be played
            // Blocks the calling thread while the media is opened.
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(url));

            // create has already prepared the player, so it is released at once and the link
            // reported.
            mp.release();
            callbacks.onNewLinkFound(url);
        }catch (Exception e) { e.printStackTrace(); }
    }
}
