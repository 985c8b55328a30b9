// Stand-in for SafeDK's DexBridge: SafeDK (an ad-SDK monitor) is served by no registry, so this hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
