/*
 * Stand-in for the crash-reporting service's start-up class, which no registry serves and which is
 * not rebuilt here: Fabric.with only writes the kits it was given to the log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " en " + context.getPackageName());
        }
    }
}
