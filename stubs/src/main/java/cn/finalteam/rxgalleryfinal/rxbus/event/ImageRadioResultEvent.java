package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.io.File;

/**
 * Stand-in for RxGalleryFinal's single-pick result (the library is not served): the picked
 * image file.
 */
public class ImageRadioResultEvent {

    private final File result;

    public ImageRadioResultEvent(File result) {
        this.result = result;
    }

    public File getResult() {
        return result;
    }
}
