/*
 * Passes WebView page events (icon, title, load progress) and full-screen custom view show and
 * hide events on to the context. The context must implement Callbacks, or the constructor throws
 * ClassCastException. Also supplies the view shown while a video loads and a default poster bitmap
 * taken from a platform drawable.
 */
package com.garnevan.azbrowser.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnevan.azbrowser.R;

/**
 * CustomWebChromeClient forwards page and custom view events to the hosting Callbacks
 */

public class CustomWebChromeClient extends WebChromeClient {

    private Callbacks callbacks;
    private Context context;

    CustomWebChromeClient(Context context){
        this.context = context;
        callbacks = (Callbacks) context;
    }

    /**
     * Each page event runs the default handling first, then forwards the value unchanged.
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        callbacks.onReceivedIcon(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        super.onReceivedTitle(view, title);
        callbacks.onReceivedTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callbacks.onProgressChanged(newProgress);
    }

    @Override
    public View getVideoLoadingProgressView() {

        // Inflated without a parent, so the layout's root layout parameters are not applied.
        return LayoutInflater.from(context).inflate(R.layout.video_loading_progress, null);
    }

    @Nullable
    @Override
    public Bitmap getDefaultVideoPoster() {

        return BitmapFactory.decodeResource(context.getResources(),
                android.R.drawable.spinner_background);
    }

    @Override
    public void onHideCustomView() {
        // Callbacks are told before the default handling runs.
        callbacks.onHideCustomView();
        super.onHideCustomView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Neither show variant calls the default implementation, so showing the view and keeping
        // the CustomViewCallback is left to the callbacks.
        callbacks.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        callbacks.onShowCustomView(view, requestedOrientation, callback);
    }

    public interface Callbacks {
        void onHideCustomView();
        void onShowCustomView(View view, CustomViewCallback callback);
        void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback);
        void onReceivedIcon(Bitmap bitmap);
        void onReceivedTitle(String title);
        void onProgressChanged(int progress);
    }
}
