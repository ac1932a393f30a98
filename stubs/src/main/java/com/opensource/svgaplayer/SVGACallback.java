// Stand-in for SVGAPlayer's SVGACallback (animation renderer): what the stand-in SVGAImageView
// reports as it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
