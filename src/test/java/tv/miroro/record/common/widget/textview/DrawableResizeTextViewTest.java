/*
 * Builds DrawableResizeTextView from an attribute set that puts the same drawable on the left and
 * top and sets only drawable_left_width to 20px. It then checks that only the left drawable's
 * width changes.
 */
package tv.miroro.record.common.widget.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jalvebex.miroro.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DrawableResizeTextViewTest {
    @Test
    public void sizeAttributesOverrideOnlyTheirOwnSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawableResizeTextView view = new DrawableResizeTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/ic_bet_coin")
                .addAttribute(android.R.attr.drawableTop, "@drawable/ic_bet_coin")
                .addAttribute(R.attr.drawable_left_width, "20px")
                .build());
        Drawable left = view.getCompoundDrawables()[0];
        Drawable top = view.getCompoundDrawables()[1];
        // The left drawable becomes 20 wide and keeps its intrinsic height, since no left height
        // was given.
        assertEquals(new Rect(0, 0, 20, left.getIntrinsicHeight()), left.getBounds());
        // The top drawable has no size attributes, so its bounds stay at its intrinsic size.
        assertEquals(new Rect(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight()), top.getBounds());
    }
}
