// Stand-in for the vendor API of a Huawei device: gives the notch size {width, height} in pixels that
// whoever plays the device (a test) sets.
package com.huawei.android.util;

public class HwNotchSizeUtil {
    public static int[] notchSize = {0, 0};

    public static int[] getNotchSize() {
        return notchSize;
    }
}
