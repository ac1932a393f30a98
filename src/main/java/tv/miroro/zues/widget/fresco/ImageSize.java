package tv.miroro.zues.widget.fresco;

/**
 * Decode sizes in pixels handed to FrescoThumbnailView, so a large picture is decoded no bigger
 * than the view needs.
 */
public final class ImageSize {

    private ImageSize() {
    }

    public static final class Preset {
        public static final int DEFAULT = 240;
        public static final int AVATAR = 160;
        public static final int SMALL = 120;
        public static final int ICON = 80;

        private Preset() {
        }
    }
}
