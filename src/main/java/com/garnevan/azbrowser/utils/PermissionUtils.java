/*
 * The overlay (draw over other apps) permission that the floating player needs from Android 6.0
 * on.
 */
package com.garnevan.azbrowser.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    public static boolean isSystemAlertPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen for this app's overlay permission; the caller's onActivityResult
     * gets requestCode when the user comes back.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestSystemAlertPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
