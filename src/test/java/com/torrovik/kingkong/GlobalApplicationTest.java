package com.torrovik.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Activity;
import android.app.Application;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.DisplayCutout;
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
        ReflectionHelpers.setStaticField(GlobalApplication.class, "notchHeight", 0);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startsFromTheManifestWithMultiDex() {
        assertTrue(app instanceof GlobalApplication);
        assertSame(app.getApplicationContext(), GlobalApplication.getContext());
        assertTrue(ShadowLog.getLogsForTag("MultiDex").stream().anyMatch(log -> log.msg.equals("install done")));
    }

    @Test
    public void huaweiAsksTheVendorApiAtEveryCall() {
        ShadowBuild.setManufacturer("huawei");
        assertTrue(GlobalApplication.isHuawei());
        HwNotchSizeUtil.notchSize = new int[] {324, 80};
        assertEquals(80, GlobalApplication.getNotchHeight());
        HwNotchSizeUtil.notchSize = new int[] {324, 96};
        assertEquals(96, GlobalApplication.getNotchHeight());
        ShadowBuild.setManufacturer("Samsung");
        assertFalse(GlobalApplication.isHuawei());
    }

    @Test
    public void otherMakersKeepTheFirstActivitysCutout() {
        create(activityWithCutout(80));
        create(activityWithCutout(120));
        assertEquals(80, GlobalApplication.getNotchHeight());
    }

    @Test
    public void firstActivityWithoutInsetsRecordsNothing() {
        create(mock(Activity.class, RETURNS_DEEP_STUBS));
        create(activityWithCutout(80));
        assertEquals(0, GlobalApplication.getNotchHeight());
    }

    private static Activity activityWithCutout(int top) {
        Activity activity = mock(Activity.class, RETURNS_DEEP_STUBS);
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, top, 0, 0), null, null, null, null)).build();
        when(activity.getWindow().getDecorView().getRootWindowInsets()).thenReturn(insets);
        return activity;
    }

    private void create(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Application.class, app, "dispatchActivityCreated",
                ClassParameter.from(Activity.class, activity), ClassParameter.from(Bundle.class, null));
    }
}
