/*
 * Loads plugin APK files at runtime. loadApk reads the archive's package info, then builds a
 * DexClassLoader, an AssetManager and a Resources object over the same file. It caches the
 * resulting DLPluginPackage by package name and, if asked, copies the APK's native libraries into
 * a private directory. The manager is a process-wide singleton that is created on the first
 * getInstance call; release empties the cache but keeps the instance.
 */
package tv.miroro.basis.animplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DLPluginManager{
    private static final String TAG = "DLPluginManager";
    private Context mContext;
    private static DLPluginManager sInstance;

    /**
     * Keyed by package name; entries stay until release() clears them.
     */
    private final HashMap<String, DLPluginPackage> mPackagesHolder = new HashMap<String, DLPluginPackage>();
    private String mNativeLibDir = null;
    private String dexOutputPath;

    private DLPluginManager(Context context) {
        // Holds the application context, which outlives any activity passed in.
        mContext = context.getApplicationContext();
        // Serves as both the class loader's native library search path and the destination of
        // copySoLib, so loaded plugins find the libraries copied there.
        mNativeLibDir = mContext.getDir("pluginlib", Context.MODE_PRIVATE)
                .getAbsolutePath();
    }

    public static DLPluginManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (sInstance == null) {
            synchronized (DLPluginManager.class) {
                if (sInstance == null) {
                    sInstance = new DLPluginManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The singleton itself survives, so later loadApk calls rebuild packages from scratch.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.uninit();
        }
    }

    private void uninit() {
        if (mPackagesHolder != null) {
            mPackagesHolder.clear();
        }
    }

    /**
     * Assumes the APK carries native libraries and copies them.
     */
    public DLPluginPackage loadApk(String dexPath) {
        return loadApk(dexPath, true);
    }

    public DLPluginPackage loadApk(String dexPath, boolean hasSoLib) {
        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(
                dexPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        // A path that is not a parsable APK yields null and creates nothing.
        if(packageInfo == null) {
            return null;
        }

        DLPluginPackage pluginPackage = preparePluginEnv(packageInfo, dexPath);
        // Runs even when the package came from the cache, so libraries are copied again on every
        // load.
        if (hasSoLib) {
            copySoLib(dexPath);
        }
        return pluginPackage;
    }

    // Loaded packages are cached by package name
    private DLPluginPackage preparePluginEnv(PackageInfo packageInfo, String dexPath) {
        // A cache hit returns the earlier package even when dexPath points to a different file
        // with the same package name.
        DLPluginPackage pluginPackage = mPackagesHolder.get(packageInfo.packageName);
        if (pluginPackage != null) {
            return pluginPackage;
        }

        DexClassLoader dexClassLoader = createDexClassLoader(dexPath);
        // Built over the same APK path, so the plugin's resource IDs resolve against the plugin's
        // own resources.
        AssetManager assetManager = createAssetManager(dexPath);
        Resources resources = createResources(assetManager);
        pluginPackage = new DLPluginPackage(dexClassLoader, resources, packageInfo);
        mPackagesHolder.put(packageInfo.packageName, pluginPackage);
        return pluginPackage;
    }

    private DexClassLoader createDexClassLoader(String dexPath) {
        // Records the optimized-dex directory as a side effect of each loader creation.
        dexOutputPath = getDexPath();
        // With the host loader as parent, class lookups go to the host first and reach the plugin
        // only when the host lacks the class.
        return new DexClassLoader(dexPath, dexOutputPath, mNativeLibDir, mContext.getClassLoader());
    }
    public String getDexPath(){
        return mContext.getDir("dex", Context.MODE_PRIVATE)
                .getAbsolutePath();
    }
    // addAssetPath is hidden API, so it is called through reflection
    private AssetManager createAssetManager(String dexPath) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            // Registers the APK so the manager can read its resources and assets.
            addAssetPath.invoke(assetManager, dexPath);
            return assetManager;
        } catch (Exception e) {
            if (DLConfigs.LOG) {
                e.printStackTrace();
            }
        }

        // Reached only when reflection fails; the null then goes straight into createResources.
        return null;
    }


    public DLPluginPackage getPackage(String packageName) {
        return mPackagesHolder.get(packageName);
    }

    private Resources createResources(AssetManager assetManager) {
        Resources hostResources = mContext.getResources();
        // Reuses the host's display metrics and configuration so plugin resources resolve for the
        // current screen and locale.
        return new Resources(assetManager, hostResources.getDisplayMetrics(),
                hostResources.getConfiguration());
    }

    private void copySoLib(String path) {
        SoLibManager.getSoLoader().copyPluginSoLib(mContext, path, mNativeLibDir);
    }

}
