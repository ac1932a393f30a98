/*
 * Adds a fragment into a container in one transaction, committed with commit, which schedules the
 * change rather than applying it at once.
 */
package com.jalvebex.miroro.lite.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment 操作
 */
public class FragmentUtils {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
