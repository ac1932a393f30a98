package tv.miroro.zues.utils;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;

import java.io.IOException;
import java.io.InputStream;

public class ImageTypeDetector {

    /**
     * The format read from the stream's first bytes; ImageFormat.UNKNOWN when unreadable. The
     * stream is reset to where it was when it supports mark.
     */
    public static ImageFormat getImageFormat(InputStream in) {
        try {
            return ImageFormatChecker.getImageFormat(in);
        } catch (IOException e) {
            return ImageFormat.UNKNOWN;
        }
    }
}
