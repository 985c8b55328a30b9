/*
 * Application subclass that keeps the application context and the height of the screen's top
 * display cutout (notch), and exposes both through static getters. attachBaseContext installs
 * MultiDex first. onCreate then logs, calls the DexBridge hook and runs onCreateBody, which calls
 * the framework onCreate and stores the context. On Huawei devices the notch height is read
 * through reflection on every call to getNotchHeight. On other devices a one-shot lifecycle
 * callback reads the top safe inset from the first activity that is created and stores it in a
 * shared static field.
 */
package com.torrovik.kingkong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;

public class GlobalApplication extends Application {
    public static final String HUAWEI_DEVICE = "HUAWEI";
    private static final String LOG_TAG = "GlobalApplication";
    /**
     * Null until onCreateBody has run, so getContext and getHuaweiMargin rely on the application's
     * onCreate having run first.
     */
    private static Context context;
    /**
     * Stays 0 below API 28, when there is no cutout, and until the first activity's posted task
     * has run.
     */
    private static int notchHeight;

    // Body of onCreate, called through the SafeDK hook.
    public static void onCreateBody(GlobalApplication application) {
        // A static method cannot call super.onCreate, so the instance helper superOnCreate does
        // it.
        application.superOnCreate();
        context = application.getApplicationContext();
        // Huawei devices skip the callback because getNotchHeight asks the vendor API each time
        // and never reads notchHeight there.
        if (!isHuawei()) {
            application.tryGetMargin();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static int getNotchHeight() {
        if (isHuawei()) {
            // Nothing is cached, so every call repeats the reflective lookup.
            return getHuaweiMargin();
        }
        return notchHeight;
    }

    public static boolean isHuawei() {
        return HUAWEI_DEVICE.equalsIgnoreCase(Build.MANUFACTURER);
    }

    // Reads the notch height through Huawei's vendor API; 0 when it is unavailable.
    private static int getHuaweiMargin() {
        int[] notchSize;
        try {
            // A null context throws NullPointerException here, which the Exception clause catches,
            // so the method returns 0.
            Class clz = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = clz.getMethod("getNotchSize", new Class[0]);
            notchSize = (int[]) method.invoke(clz, new Object[0]);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "getNotchSize ClassNotFoundException");
            return 0;
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "getNotchSize NoSuchMethodException");
            return 0;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getNotchSize Exception");
            return 0;
        } catch (Throwable e) {
            return 0;
        }
        // The array is {width, height}, so index 1 is the height; if the call returns null, the
        // NullPointerException is thrown here, outside the try block.
        return notchSize[1];
    }

    private void tryGetMargin() {
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices keep a
        // height of 0.
        if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // getRootWindowInsets and DisplayCutout need API 28.
                    if (VERSION.SDK_INT >= VERSION_CODES.P) {
                        // Root insets are still null in onActivityCreated because the decor view
                        // is not attached yet, so they are read once it is attached.
                        View decorView = activity.getWindow().getDecorView();
                        decorView.post(() -> {
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            if (windowInsets != null) {
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                if (displayCutout != null) {
                                    GlobalApplication.notchHeight = displayCutout.getSafeInsetTop();
                                }
                            }
                        });
                    }
                    // The callback unregisters after the first activity is created, so only that
                    // activity is measured. For example, an 80-pixel top inset on the first
                    // activity gives 80 for the rest of the process.
                    GlobalApplication.this.unregisterActivityLifecycleCallbacks(this);
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are loaded here, before onCreate runs any code that may need their
        // classes.
        MultiDex.install(this);
    }

    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/torrovik/kingkong/GlobalApplication;->onCreate()V");
        // The hook runs before the framework onCreate, which onCreateBody calls.
        DexBridge.appClassOnCreateBefore(this);
        onCreateBody(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
