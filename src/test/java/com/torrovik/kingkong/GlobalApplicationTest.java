/*
 * Robolectric tests for GlobalApplication, which is started from the manifest and must install
 * MultiDex and serve its own context. On Huawei devices the notch height is expected to come from
 * the vendor API afresh on each call. On other makers the height is expected to come from the
 * display cutout of the first activity created. That cutout is visible only once the activity's
 * decor view is attached. Activities are deep-stubbed mocks handed to the application through its
 * lifecycle dispatch.
 */
package com.torrovik.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Activity;
import android.app.Application;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.huawei.android.util.HwNotchSizeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    private Application app;

    @Before
    public void setUp() {
        // notchHeight is static, so it is reset to 0 before each test; otherwise a height recorded
        // by an earlier test could decide this one's result.
        ReflectionHelpers.setStaticField(GlobalApplication.class, "notchHeight", 0);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startsFromTheManifestWithMultiDex() {
        assertTrue(app instanceof GlobalApplication);
        assertSame(app.getApplicationContext(), GlobalApplication.getContext());
        // MultiDex logs "install done" under its tag on a successful install, and ShadowLog
        // captures that line.
        assertTrue(ShadowLog.getLogsForTag("MultiDex").stream().anyMatch(log -> log.msg.equals("install done")));
    }

    @Test
    public void huaweiAsksTheVendorApiAtEveryCall() {
        ShadowBuild.setManufacturer("huawei");
        assertTrue(GlobalApplication.isHuawei());
        // The stub returns {width, height}, and only the second element, 80, is expected back.
        HwNotchSizeUtil.notchSize = new int[] {324, 80};
        assertEquals(80, GlobalApplication.getNotchHeight());
        // Swapping the array between calls and getting 96 shows the Huawei height is read on each
        // call, not cached.
        HwNotchSizeUtil.notchSize = new int[] {324, 96};
        assertEquals(96, GlobalApplication.getNotchHeight());
        ShadowBuild.setManufacturer("Samsung");
        assertFalse(GlobalApplication.isHuawei());
    }

    @Test
    public void otherMakersKeepTheFirstActivitysCutoutOnceAttached() {
        create(activityWithCutout(80));
        // The second activity reports 120, yet 80 stays, so only the first activity's cutout
        // counts.
        create(activityWithCutout(120));
        assertEquals(80, GlobalApplication.getNotchHeight());
    }

    @Test
    public void firstActivityWithoutCutoutRecordsNothing() {
        create(activity(new WindowInsets.Builder().build()));
        create(activityWithCutout(80));
        // The first activity had no cutout, yet the later 80 is still ignored: that first activity
        // settles the value at 0.
        assertEquals(0, GlobalApplication.getNotchHeight());
    }

    private static Activity activityWithCutout(int top) {
        return activity(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, top, 0, 0), null, null, null, null)).build());
    }

    // Like a real decor view, it has no root insets until it is attached and runs its posted work.
    private static Activity activity(WindowInsets insetsOnceAttached) {
        Activity activity = mock(Activity.class, RETURNS_DEEP_STUBS);
        View decorView = mock(View.class);
        // A one-element array lets both lambdas share and change the flag.
        boolean[] attached = {false};
        when(decorView.getRootWindowInsets()).thenAnswer(call -> attached[0] ? insetsOnceAttached : null);
        // The posted runnable runs at once, after the flag is set, so insets appear only inside
        // posted work.
        when(decorView.post(any())).thenAnswer(call -> {
            attached[0] = true;
            call.<Runnable>getArgument(0).run();
            return true;
        });
        when(activity.getWindow().getDecorView()).thenReturn(decorView);
        return activity;
    }

    private void create(Activity activity) {
        // dispatchActivityCreated is not public, so reflection calls it; a null Bundle means no
        // saved state.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "dispatchActivityCreated",
                ClassParameter.from(Activity.class, activity), ClassParameter.from(Bundle.class, null));
    }
}
