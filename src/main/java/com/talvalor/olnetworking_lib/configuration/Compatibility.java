package com.talvalor.olnetworking_lib.configuration;

import android.content.Context;
import android.os.Build;

/**
 * Device checks: screen class and platform version.
 */
public class Compatibility {

    /**
     * True on screens at least 600dp wide in their smallest dimension, the sw600dp resources.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
