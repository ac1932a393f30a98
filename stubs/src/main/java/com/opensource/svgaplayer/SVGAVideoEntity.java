// Stand-in for SVGAPlayer's SVGAVideoEntity (animation renderer): the frame rate and frame count
// read from an SVGA 2 file; no image data is kept.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final int fps;
    private final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
