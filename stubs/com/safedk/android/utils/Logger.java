// Stand-in for SafeDK's Logger: SafeDK (an ad-SDK monitor) is served by no registry; this writes to Android's log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
