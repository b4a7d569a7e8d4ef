/*
 * Keeps two process-wide host sets, ad hosts and whitelisted hosts, read from the assets
 * ads_host.txt and whites_host.txt, and answers lookups by lower-cased domain. The sets are
 * static, so a loader thread starts only when a Host is built while a set is empty; later
 * instances reuse what was loaded. Loading is asynchronous, so a lookup made before the thread
 * finishes sees only the lines read so far. Ad lookups also depend on the ad-block preference,
 * read on each call.
 */
package com.garnevan.azbrowser.browser;

import android.content.Context;
import android.content.res.AssetManager;

import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.constant.AppConstants;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class Host {
    private static final Set<String> adHosts = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> whiteHosts = Collections.synchronizedSet(new HashSet<String>());
    @Inject AppPreferenceManager preferenceManager;

    Host(Context context){
        AzBrowserApp.getAppComponent().inject(this);

        // A second Host built before the first load adds any line also starts a loader; adding the
        // same lines twice leaves the set unchanged.
        if (adHosts.isEmpty()){
            loadHostList(context, adHosts, "ads_host.txt");
        }

        if (whiteHosts.isEmpty()){
            loadHostList(context, whiteHosts, "whites_host.txt");
        }
    }

    /**
     * Each line is taken whole as one host, lower-cased with the app's default locale; blank lines
     * and surrounding spaces are kept as they are.
     */
    private static void loadHostList(final Context context, final Set<String> hostList, final String listName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager assetManager = context.getAssets();
                String host;

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(listName)))) {
                    while ((host = reader.readLine()) != null){
                        hostList.add(host.toLowerCase(AppConstants.DEFAULT_LOCALE));
                    }
                } catch (Exception e) {
                    // A missing asset or read error leaves the set with whatever was read; if
                    // nothing was, it stays empty and the next Host tries again.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    boolean isAdUrl(String url){
        String host = Utils.getUrlDomain(url);
        // False when ad blocking is off or the URL has no domain; matching is exact, so listing
        // "ads.example.com" does not block "x.ads.example.com".
        return preferenceManager.getUseAdBlock() && host!= null && adHosts.contains(host.toLowerCase(AppConstants.DEFAULT_LOCALE));
    }

    boolean isWhitelisted(String host){
        // Takes a domain rather than a URL, unlike isAdUrl; null gives false.
        return host != null && whiteHosts.contains(host.toLowerCase(AppConstants.DEFAULT_LOCALE));
    }
}
