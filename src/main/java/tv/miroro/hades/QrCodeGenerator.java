/*
 * Encodes a string as a black-and-white QR code bitmap of a requested square size, using ZXing
 * with UTF-8 text, medium error correction and no quiet margin. The area holding modules is
 * cropped out of the encoded matrix, painted pixel by pixel into an ARGB bitmap, and scaled back
 * to the requested size when the crop is smaller. Any exception is logged and the method returns
 * null.
 */
package tv.miroro.hades;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.zues.utils.Logger;

/**
 * 二维码生成
 */
public class QrCodeGenerator {
    private static final String TAG = "c";

    public static Bitmap createQrCode(@NonNull String url, int size) {
        Bitmap bitmap = null;
        try {
            //参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            //设置字符编码格式
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //设置容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            //设置边框空白
            hints.put(EncodeHintType.MARGIN, 0);

            QRCodeWriter qRCodeWriter = new QRCodeWriter();
            //将字符串生成为二维码矩阵对象（二值化，每个像素点只占一个bit）
            BitMatrix bitMatrix = qRCodeWriter.encode(url, BarcodeFormat.QR_CODE, size, size, hints);

            // ZXing fits whole pixels per module and centres the code, leaving white padding: for
            // size 60 and a 25-module code it uses 2 px per module, so the code is 50 px with 5 px
            // padding per side, and this rectangle (left, top, width, height) is 5, 5, 50, 50.
            int[] rect = bitMatrix.getEnclosingRectangle();
            int left = rect[0];
            int top = rect[1];
            int width = rect[2];
            int height = rect[3];
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, Color.WHITE);

            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Reads the matrix shifted by the crop origin, so pixel (0,0) of the result is
                    // the first module corner, not the padding.
                    if (bitMatrix.get(left + x, top + y)) {
                        pixels[offset + x] = Color.BLACK;
                    }
                }
            }
            //从指定的颜色数组中绘制一个矩形图片
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // Only a crop smaller than the request needs scaling; in the example above 50 px is
            // stretched to 60 px with filtering.
            if (width != size) {
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, size, size, true);
                // createScaledBitmap can hand back the same instance, so the source is recycled
                // only when a new bitmap was made.
                if (temp != bitmap) {
                    bitmap.recycle();
                    bitmap = temp;
                }
            }
        } catch (Exception e) {
            // Encoding failures and an empty or null enclosing rectangle all land here, leaving
            // bitmap null for the caller.
            Logger.e(TAG, "generate QRCode ", e);
        }
        return bitmap;
    }
}
