package tv.miroro.zues.config;

import android.os.Environment;

/**
 * The app's folders on external storage; each ends with "/".
 */
public class PathConfig {
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/jalvebex/chushoulite/";
    public static String IMAGE_CACHE_DIR = ROOT_DIR + "image/";
}
