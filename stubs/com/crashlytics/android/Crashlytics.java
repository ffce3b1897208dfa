/*
 * Stand-in for the crash-reporting service's Crashlytics kit, which no registry serves and which is
 * not rebuilt here: it has the members the app calls and only writes to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "excepcion registrada", throwable);
    }
}
