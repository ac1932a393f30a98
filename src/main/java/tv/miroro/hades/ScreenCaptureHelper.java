/*
 * Captures the screen through a media projection, joins the frame with a rendered QR-code panel
 * and a logo into a share card, saves that card as a JPEG, and reports the result to a callback.
 * One cached instance, built from a Context, sizes an ImageReader to the real display metrics.
 * scheduleCapture waits 300 ms on the main thread, then reuses a stored projection grant or asks
 * the Activity for one, whose result must be forwarded to onActivityResult. After a frame is read
 * the display, projection and reader are released and the cached instance cleared, so each capture
 * needs a new getInstance call.
 */
package tv.miroro.hades;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.Image.Plane;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.zues.config.PathConfig;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.Logger;

/**
 * 截图功能
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureHelper {
    /**
     * Cleared by releaseResources, which makes the next getInstance build a fresh helper with a
     * new ImageReader.
     */
    private static ScreenCaptureHelper instance;

    private final String LOG_TAG = "CSScreenCapture";
    /**
     * Number of empty frame reads tolerated before the capture is reported as failed.
     */
    private final int MAX_RETRY_COUNT = 5;
    private Context context;

    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    private ImageReader imageReader;
    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Static so a granted projection survives the instance being cleared; a non-zero code with
     * non-null data lets later captures skip the consent dialog.
     */
    private static int projectionResultCode;
    private static Intent projectionResultData;

    private String saveDir;
    private String fileName;
    private ScreenshotCallback callback;
    private String shareUrl;
    private String shareTitle;
    /**
     * Doubles as the exit condition of the frame loop in acquireScreenshot.
     */
    private Bitmap screenBitmap;

    private ScreenCaptureHelper(Context pContext) {
        context = pContext;
        init();
    }

    public void setCallback(ScreenshotCallback pCallback) {
        this.callback = pCallback;
    }

    /**
     * Keeps the first context it is given; composeShareImage casts it to Activity, so it has to be
     * an Activity.
     */
    public static ScreenCaptureHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenCaptureHelper(context);
        }

        return instance;
    }

    @SuppressLint("WrongConstant")
    private void init() {

        saveDir = PathConfig.ROOT_DIR + "screenshot/";
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system bars, so the reader and virtual display cover the whole
        // physical screen.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;

        // One buffered image is enough because only the latest frame is ever read.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void scheduleCapture() {
        // Runs on the main thread, so the sleeps inside acquireScreenshot block it.
        RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 300, TimeUnit.MILLISECONDS, new Runnable() {
            @Override
            public void run() {
                if (ensureProjectionPermission()) {
                    acquireScreenshot();
                }
            }
        });
    }

    /**
     * Polls for a frame every 100 ms; an empty read waits another 100 ms and counts a retry, so
     * five empty reads (about 1 s) end in onFailed, while a successful read ends the loop because
     * screenBitmap is set.
     */
    private void acquireScreenshot() {
        fileName = System.currentTimeMillis() + ".jpg";
        int retryCount = 0;
        while (screenBitmap == null && retryCount < MAX_RETRY_COUNT) {
            SystemClock.sleep(100);
            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                //每个像素的间距
                int pixelStride = planes[0].getPixelStride();
                //总的间距
                int rowStride = planes[0].getRowStride();
                // Rows can be wider than the image: with width 1080, pixelStride 4 and rowStride
                // 4352, padding is 32 bytes, so the temporary bitmap is 1088 px wide to match the
                // buffer layout, then cropped back to 1080.
                int rowPadding = rowStride - pixelStride * width;
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                screenBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                bitmap.recycle();

                // The frame is closed before release because releaseResources closes the reader
                // that owns it.
                image.close();
                releaseResources();
                if (screenBitmap != null) {
                    saveScreenshot();
                }
            } else {
                Logger.e(LOG_TAG, "image is null.");
                SystemClock.sleep(100);

                // Pre-increment so onFailed fires exactly once, on the fifth empty read, and the
                // loop condition then stops.
                if (++retryCount == MAX_RETRY_COUNT) {
                    Logger.e(LOG_TAG, "retry error");
                    releaseResources();
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        }
    }

    /**
     * A null card from composition is reported as failure; on success the callback receives the
     * composed card and its full path, and the card is not recycled here.
     */
    private void saveScreenshot() {
        Bitmap bitmap = composeShareImage(screenBitmap);
        if (bitmap == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        try {
            File file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            File fileImage = new File(saveDir, fileName);
            if (!fileImage.exists()) {
                Logger.i(LOG_TAG, "file create success ");
                fileImage.createNewFile();
            }

            // The finally block closes the stream even if compression or flushing throws.
            FileOutputStream fos = new FileOutputStream(fileImage);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            if (callback != null) {
                callback.onSucceeded(bitmap, saveDir + fileName);
            }
            Logger.i(LOG_TAG, "file save success ");

        } catch (IOException e) {
            Logger.e(LOG_TAG, e.toString());
            if (callback != null) {
                callback.onFailed();
            }
            e.printStackTrace();
        }
    }

    private Bitmap composeShareImage(Bitmap screenshotBitmap) {
        // True when the capture is wider than tall, which selects the landscape panel layout.
        boolean ifVerticalScreenShot = (screenshotBitmap.getWidth() > screenshotBitmap.getHeight()) ? true : false;
        // Throws ClassCastException if the helper was created with a non-Activity context.
        Bitmap qrCodeBitmap = renderQrCodeView((Activity) context, ifVerticalScreenShot);
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hades_icon_share_logo);
        return drawShareCard(screenshotBitmap, qrCodeBitmap, logoBitmap);
    }

    private Bitmap drawShareCard(Bitmap screenshot, Bitmap qrCode, Bitmap logo) {
        if (qrCode == null || logo == null) {
            return null;
        }

        // The card is as wide as the wider of the two images; its height overlaps the panel 40 dp
        // over the screenshot bottom, e.g. 1920 + 300 − 80 = 2140 px at density 2.
        int shrpWidth = Math.max(screenshot.getWidth(), qrCode.getWidth());
        int shrpHeight = screenshot.getHeight() + qrCode.getHeight() - DisplayUtils.dp2px(context, 40);
        //画布
        Bitmap shareBitmap = Bitmap.createBitmap(shrpWidth, shrpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBitmap);
        //设置画布背景颜色为白色
        canvas.drawColor(Color.parseColor("#ffffff"));
        //从截屏与白色背景之间画个矩形
        int rectMargin = DisplayUtils.dp2px(context, 4);
        // Using the same rectangle as source and destination copies pixels 1:1 without scaling,
        // and the 4 dp inset leaves a white frame at the left, top and right.
        Rect rectScreenshot = new Rect(rectMargin, rectMargin, shrpWidth - rectMargin, shrpHeight - rectMargin);
        canvas.drawBitmap(screenshot, rectScreenshot, rectScreenshot, null);
        //画二维码
        canvas.drawBitmap(qrCode, 0, screenshot.getHeight() - DisplayUtils.dp2px(context, 40), null);
        //画Logo
        canvas.drawBitmap(logo, DisplayUtils.dp2px(context, 12), DisplayUtils.dp2px(context, 10), null);
        return shareBitmap;
    }

    /**
     * Builds the panel off screen: inflates the layout, fills the 60 dp QR code and the title,
     * lays it out at the window width and a fixed dimension height, and snapshots its drawing
     * cache; any exception returns null, which drawShareCard turns into a failed capture.
     */
    private Bitmap renderQrCodeView(Activity activity, boolean verticalScreenShot) {
        try {
            View view = LayoutInflater.from(activity).inflate(verticalScreenShot ? R.layout.hades_view_share_qr_code_land : R.layout.hades_view_share_qr_code_por, null);
            //生成二维码
            ImageView qrCode = view.findViewById(R.id.iv_qr_code);
            // createQrCode returns null on any encoding failure, leaving the ImageView empty
            // instead of failing the render.
            qrCode.setImageBitmap(QrCodeGenerator.createQrCode(shareUrl, DisplayUtils.dp2px(context, 60)));
            TextView titleTextView = view.findViewById(R.id.tv_title);
            titleTextView.setText(shareTitle);
            //用View.getDrawingCache()将view转为图片
            view.setDrawingCacheEnabled(true);

            //按屏幕宽度和固定高度精确测量
            int desiredWidth = MeasureSpec.makeMeasureSpec(getDisplayMetrics(activity).widthPixels, MeasureSpec.EXACTLY);
            int desiredHeight = MeasureSpec.makeMeasureSpec(activity.getResources().getDimensionPixelSize(R.dimen.hades_qr_code_layout_height), MeasureSpec.EXACTLY);
            view.measure(desiredWidth, desiredHeight);
            //将所有子视图以此四行参数的标定矩形进行布局
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            //生成绘制缓存
            view.buildDrawingCache();
            //利用bitmap生成缓存图片
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();

            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean ensureProjectionPermission() {
        if (projectionResultCode != 0 && projectionResultData != null) {
            createMediaProjection();
            createVirtualDisplay();

            return true;
        } else {
            if (context instanceof Activity) {
                if (projectionManager.createScreenCaptureIntent().resolveActivity(context.getPackageManager()) != null) {
                    ((Activity) context).startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                } else {
                    // No activity can handle the capture intent, so the user is told and nothing
                    // is captured.
                    Toast.makeText(context, context.getString(R.string.hades_screen_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        }

        return false;
    }

    //onActivityResult中的requestCode是我们原来在startActivityForResult时传入的请求码
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used by ensureProjectionPermission; other codes are ignored.
        if (requestCode == 1) {
            //判断用户是否点击了“允许”按钮
            if (resultCode == Activity.RESULT_OK) {
                projectionResultCode = resultCode;
                projectionResultData = data;
                createMediaProjection();
                createVirtualDisplay();
                // The Handler is bound to the calling thread's looper; the 300 ms delay gives the
                // new virtual display time to deliver a frame.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(LOG_TAG, "start startCapture");
                        acquireScreenshot();
                    }
                }, 300);
            } else {
                Logger.i(LOG_TAG, "User cancelled");
                // Cancelling clears the instance without calling onFailed.
                releaseResources();
            }
        }
    }

    private void createMediaProjection() {
        mediaProjection = projectionManager.getMediaProjection(projectionResultCode, projectionResultData);
    }

    private void createVirtualDisplay() {
        // Mirrors the default display into the reader surface at the same size and density, so
        // each frame has the reader's dimensions.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", screenWidth, screenHeight,
                densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    /**
     * Releases the display before stopping the projection that created it, then the reader;
     * nulling each field makes a second call harmless.
     */
    private void releaseResources() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        instance = null;
    }

    /**
     * Unlike init, reads the window's metrics, which can be smaller than the real screen when
     * system bars are excluded.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    /**
     * Must be called before a capture, since the panel render reads both fields.
     */
    public void setShareInfo(String pShareUrl, String pShareTitle) {
        setShareUrl(pShareUrl);
        setShareTitle(pShareTitle);
    }

    /**
     * 设置分享网页
     *
     * @param pShareUrl 分享地址
     */
    private void setShareUrl(String pShareUrl) {
        this.shareUrl = pShareUrl;
    }

    /**
     * 设置分享标题
     *
     * @param pShareTitle 分享名称
     */
    private void setShareTitle(String pShareTitle) {
        this.shareTitle = pShareTitle;
    }
}
