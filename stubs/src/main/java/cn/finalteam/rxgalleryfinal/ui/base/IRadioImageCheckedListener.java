package cn.finalteam.rxgalleryfinal.ui.base;

/**
 * Stand-in for RxGalleryFinal's single-pick listener (the library is not served).
 */
public interface IRadioImageCheckedListener {
    /**
     * Gets the picked, or picked and cropped, image as a File.
     */
    void cropAfter(Object t);

    /**
     * Whether the picker screen closes after the pick.
     */
    boolean isActivityFinish();
}
