package tv.miroro.zues.widget.emanate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Overlay that sends copies of a drawable up from a point on screen, each fading out as it
 * rises, e.g. a gift icon leaving the send button.
 */
public class EmanateView extends View {

    private static final long DURATION = 1000;

    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;
    private int locationX;
    private int locationY;
    private final List<long[]> particles = new ArrayList<>();

    public EmanateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmanateDrawable(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.drawableWidth = width;
        this.drawableHeight = height;
    }

    /**
     * x and y are screen coordinates of the drawable's top left corner.
     */
    public void setLocation(int x, int y) {
        this.locationX = x;
        this.locationY = y;
    }

    /**
     * Sends one copy of the drawable from the location.
     */
    public void emanate() {
        if (drawable == null) {
            return;
        }
        int[] self = new int[2];
        getLocationOnScreen(self);
        particles.add(new long[]{SystemClock.uptimeMillis(), locationX - self[0], locationY - self[1]});
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            particles.clear();
            return;
        }
        long now = SystemClock.uptimeMillis();
        Iterator<long[]> iterator = particles.iterator();
        while (iterator.hasNext()) {
            long[] particle = iterator.next();
            float progress = (now - particle[0]) / (float) DURATION;
            if (progress >= 1f) {
                iterator.remove();
                continue;
            }
            // Rises by three times its height while fading out.
            int left = (int) particle[1];
            int top = (int) (particle[2] - progress * drawableHeight * 3);
            drawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
            drawable.setAlpha((int) (255 * (1f - progress)));
            drawable.draw(canvas);
        }
        drawable.setAlpha(255);
        if (!particles.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
