package tv.miroro.basis.animplugin;

/**
 * Names shared by the plugin loader.
 */
public final class DLConstants {
    /**
     * Where an APK keeps its native libraries, per ABI: lib/&lt;abi&gt;/libname.so.
     */
    static final String LIB_DIR = "lib/";

    private DLConstants() {
    }
}
