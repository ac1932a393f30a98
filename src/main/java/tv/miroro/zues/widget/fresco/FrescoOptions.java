package tv.miroro.zues.widget.fresco;

public final class FrescoOptions {

    private FrescoOptions() {
    }

    /**
     * How the picture fills a FrescoThumbnailView; the ordinal is the int form the loaders take.
     */
    public enum ScaleType {
        CENTER_CROP,
        FIT_CENTER
    }
}
