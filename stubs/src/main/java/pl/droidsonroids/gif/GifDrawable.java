// Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code. It shows the GIF's
// first frame, decoded by BitmapFactory, and does not animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private GifDrawable(Bitmap firstFrame) {
        super((Resources) null, firstFrame);
    }

    public GifDrawable(File file) throws IOException {
        this(decode(BitmapFactory.decodeFile(file.getPath()), file.getPath()));
    }

    /**
     * Null when the resource is missing or is not an image.
     */
    public static GifDrawable createFromResource(Resources res, int id) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(res, id);
            return bitmap == null ? null : new GifDrawable(bitmap);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static Bitmap decode(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return bitmap;
    }
}
