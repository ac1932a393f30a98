package tv.miroro.zues.widget.span;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method that lets the clickable spans of a text view take taps.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }
}
