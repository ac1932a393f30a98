package tv.miroro.basis.animplugin;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin APK: its class loader, its resources and its package info.
 */
public class DLPluginPackage {
    public final String packageName;
    public final DexClassLoader classLoader;
    public final Resources resources;
    public final PackageInfo packageInfo;

    public DLPluginPackage(DexClassLoader classLoader, Resources resources, PackageInfo packageInfo) {
        this.packageName = packageInfo.packageName;
        this.classLoader = classLoader;
        this.resources = resources;
        this.packageInfo = packageInfo;
    }
}
