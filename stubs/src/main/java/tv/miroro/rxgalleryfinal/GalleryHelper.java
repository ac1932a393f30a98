package tv.miroro.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import tv.miroro.rxgalleryfinal.callback.CropCallback;

/**
 * Stand-in for the image picker library (RxGalleryFinal and its crop screen, not served). Picking
 * and cropping are left to the device's own screens, reached by intent: the gallery (ACTION_PICK,
 * request 2011 for startCrop, 2012 for selectImage) and the crop screen
 * (com.android.camera.action.CROP, request 69, writing to a file in the cache folder). The host
 * activity forwards their results to onActivityResult, and the image they hand back goes to the
 * caller's callbacks: a content url is copied into the cache folder where a file is needed.
 */
public class GalleryHelper {

    public static final int REQUEST_PICK_CROP = 2011;
    public static final int REQUEST_PICK = 2012;
    public static final int REQUEST_CROP = 69;

    private static final String NO_IMAGE = "No image came back";

    private static WeakReference<Activity> activityRef;
    private static CropCallback cropCallback;
    private static boolean square;
    private static boolean cropPicked;
    private static RxBusResultDisposable<ImageRadioResultEvent> resultSubscriber;
    private static IRadioImageCheckedListener checkedListener;
    private static Uri cropOutput;

    /**
     * Picks an image and crops it; square asks the crop screen for a 1:1 crop.
     */
    public static void startCrop(Activity activity, boolean square, CropCallback callback) {
        release();
        activityRef = new WeakReference<>(activity);
        GalleryHelper.square = square;
        cropCallback = callback;
        activity.startActivityForResult(pickIntent(), REQUEST_PICK_CROP);
    }

    /**
     * Picks one image (the gallery hands back one, whatever count asks) and, when crop is set,
     * crops it; the file goes to the subscriber and the listener.
     */
    public static void selectImage(Activity activity, int count, boolean crop,
                                   RxBusResultDisposable<ImageRadioResultEvent> subscriber,
                                   IRadioImageCheckedListener listener) {
        release();
        activityRef = new WeakReference<>(activity);
        cropPicked = crop;
        resultSubscriber = subscriber;
        checkedListener = listener;
        activity.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    /**
     * Takes the results of requests 2011, 2012 and 69; others are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        boolean ok = resultCode == Activity.RESULT_OK;
        if (requestCode == REQUEST_PICK_CROP && cropCallback != null) {
            if (!ok) {
                cropCallback.onCropCancel();
            } else if (uri == null) {
                cropCallback.onCropError(NO_IMAGE);
            } else {
                cropCallback.onImageBack(uri);
                startCropScreen(cropCallback.getActivity(), uri);
            }
        } else if (requestCode == REQUEST_PICK && ok && uri != null) {
            if (cropPicked) {
                startCropScreen(activityRef == null ? null : activityRef.get(), uri);
            } else {
                deliver(uri);
            }
        } else if (requestCode == REQUEST_CROP) {
            // The crop screen hands back its file as the result's data, or wrote the asked one.
            Uri cropped = uri != null ? uri : cropOutput;
            if (cropCallback != null) {
                if (!ok) {
                    cropCallback.onCropCancel();
                } else if (!exists(cropped)) {
                    cropCallback.onCropError(NO_IMAGE);
                } else {
                    cropCallback.onCropSuccess(cropped);
                }
            } else if (ok && exists(cropped)) {
                deliver(cropped);
            }
        }
    }

    /**
     * Forgets the callbacks of an unfinished pick.
     */
    public static void release() {
        activityRef = null;
        cropCallback = null;
        square = false;
        cropPicked = false;
        resultSubscriber = null;
        checkedListener = null;
        cropOutput = null;
    }

    private static Intent pickIntent() {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    private static void startCropScreen(Activity activity, Uri uri) {
        if (activity == null) {
            return;
        }
        cropOutput = Uri.fromFile(new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("crop", "true")
                .putExtra(MediaStore.EXTRA_OUTPUT, cropOutput);
        if (square) {
            intent.putExtra("aspectX", 1).putExtra("aspectY", 1);
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private static boolean exists(Uri uri) {
        return uri != null && (!"file".equals(uri.getScheme()) || new File(uri.getPath()).length() > 0);
    }

    private static void deliver(Uri uri) {
        File file = toFile(uri);
        if (file == null) {
            return;
        }
        if (resultSubscriber != null) {
            resultSubscriber.onNext(new ImageRadioResultEvent(file));
        }
        if (checkedListener != null) {
            checkedListener.cropAfter(file);
        }
    }

    private static File toFile(Uri uri) {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath());
        }
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream from = activity.getContentResolver().openInputStream(uri);
             OutputStream to = new FileOutputStream(file)) {
            if (from == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) != -1) {
                to.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
