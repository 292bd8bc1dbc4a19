// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package com.cySdkyc.clx;

import android.app.Application;

/** The SDK's loader: here there is nothing to load. */
public final class Helper {
    private Helper() {
    }

    public static void install(Application application) {
    }
}
