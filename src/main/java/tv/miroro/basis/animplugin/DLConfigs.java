/*
 * Stores plugin loading settings: a logging switch, the class loader used for plugin classes, and,
 * per native library name, a last-modified time kept in multi-process shared preferences.
 */
package tv.miroro.basis.animplugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public class DLConfigs {
    public static final boolean LOG = true;
    /**
     * Defaults to the loader that loaded DLConstants, which is the host's own loader unless it is
     * reassigned.
     */
    public static ClassLoader sPluginClassloader = DLConstants.class.getClassLoader();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setSoLastModifiedTime(Context context,
                                             String soName,
                                             long lastUpdateTime) {
        // Writes asynchronously through apply(), and MODE_MULTI_PROCESS makes other processes read
        // preferences again rather than reuse a cached copy.
        context.getSharedPreferences("dynamic_load_configs", Context.MODE_MULTI_PROCESS)
                .edit().putLong(soName, lastUpdateTime).apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static long getSoLastModifiedTime(Context context,
                                             String soName) {
        // Returns 0 for a library name that was never recorded.
        return context.getSharedPreferences("dynamic_load_configs", Context.MODE_MULTI_PROCESS)
                .getLong(soName, 0);
    }
}
