/*
 * Unpacks the .so files directly under lib/<abi>/ of a plugin APK into nativeLibDir, through one
 * shared instance from getSoLoader. DLConfigs stores each library's zip entry time after its copy.
 * A library whose target file exists with a matching stored time is skipped.
 */
package tv.miroro.basis.animplugin;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tv.miroro.internal.core.contact.IoUtils;

/**
 * Copies a plugin APK's native libraries for this device's ABI into the plugin library folder.
 * A library whose entry time matches the one recorded at its last copy is not copied again.
 */
public class SoLibManager {
    private static final String TAG = "SoLibManager";
    private static final SoLibManager soLoader = new SoLibManager();

    public static SoLibManager getSoLoader() {
        return soLoader;
    }

    public void copyPluginSoLib(Context context, String apkPath, String nativeLibDir) {
        // The device's preferred ABI: the first supported one on Lollipop and later, CPU_ABI
        // before. For example, arm64-v8a gives lib/arm64-v8a/.
        String abi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        String abiDir = DLConstants.LIB_DIR + abi + "/";
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(abiDir) || !name.endsWith(".so")) {
                    continue;
                }
                String soName = name.substring(abiDir.length());
                // Files in deeper folders, such as lib/arm64-v8a/x/libfoo.so, are skipped.
                if (soName.contains("/")) {
                    continue;
                }
                File target = new File(nativeLibDir, soName);
                if (target.exists() && DLConfigs.getSoLastModifiedTime(context, soName) == entry.getTime()) {
                    continue;
                }
                InputStream in = zip.getInputStream(entry);
                // An existing target file is overwritten.
                FileOutputStream out = new FileOutputStream(target);
                try {
                    IoUtils.copy(in, out);
                } finally {
                    IoUtils.closeQuietly(in, out);
                }
                // The time is stored only after a full copy, so a copy cut short by an IOException
                // is retried on the next call.
                DLConfigs.setSoLastModifiedTime(context, soName, entry.getTime());
            }
        } catch (IOException e) {
            // An IOException ends the whole scan, leaving later libraries uncopied, and is logged
            // only when DLConfigs.LOG is set.
            if (DLConfigs.LOG) {
                Log.e(TAG, "copy so of " + apkPath, e);
            }
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }
}
