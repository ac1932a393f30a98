// Stand-in for SVGAPlayer's SVGAParser (animation renderer). It reads an SVGA 2 file from the assets
// (a zlib-deflated MovieEntity) only as far as its frame rate and frame count, off the main thread,
// and completes on the main thread with an entity, or with an error when the asset can't be read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try (InputStream in = new InflaterInputStream(context.getAssets().open(assetsName))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // MovieEntity field 2 is the MovieParams; its fields 3 and 4 are fps and frames.
                    byte[] params = field(out.toByteArray(), 2);
                    long fps = params == null ? 0 : varint(field(params, 3));
                    long frames = params == null ? 0 : varint(field(params, 4));
                    if (fps > 0 && frames > 0) {
                        entity = new SVGAVideoEntity((int) fps, (int) frames);
                    }
                } catch (IOException | RuntimeException e) {
                    entity = null;
                }
                final SVGAVideoEntity result = entity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The value of a protobuf field: the bytes of a length-delimited one, the raw varint bytes of a
     * varint one; null when the message has no such field.
     */
    private static byte[] field(byte[] message, int number) {
        int[] pos = {0};
        while (pos[0] < message.length) {
            long tag = readVarint(message, pos);
            int start = pos[0];
            switch ((int) (tag & 7)) {
                case 0:
                    readVarint(message, pos);
                    break;
                case 1:
                    pos[0] += 8;
                    break;
                case 2:
                    int length = (int) readVarint(message, pos);
                    start = pos[0];
                    pos[0] += length;
                    break;
                case 5:
                    pos[0] += 4;
                    break;
                default:
                    return null;
            }
            if (tag >>> 3 == number) {
                byte[] value = new byte[pos[0] - start];
                System.arraycopy(message, start, value, 0, value.length);
                return value;
            }
        }
        return null;
    }

    private static long varint(byte[] bytes) {
        return bytes == null ? 0 : readVarint(bytes, new int[]{0});
    }

    private static long readVarint(byte[] bytes, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }
}
