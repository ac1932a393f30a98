package tv.miroro.rxgalleryfinal.callback;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the image picker library's crop callback: GalleryHelper.startCrop reports through
 * it.
 */
public interface CropCallback {
    /** The activity that starts the crop screen and gets its result. */
    @NonNull
    Activity getActivity();

    void onCropCancel();

    void onCropSuccess(@Nullable Uri uri);

    void onCropError(@NonNull String message);

    /** The picked image, before it is cropped. */
    void onImageBack(@Nullable Uri uri);
}
