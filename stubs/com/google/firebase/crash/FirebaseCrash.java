/*
 * Stand-in for Firebase crash reporting (com.google.firebase:firebase-crash is not served to this
 * build). Called members only: a report is written to the log instead of being sent.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
