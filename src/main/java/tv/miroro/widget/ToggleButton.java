/*
 * A two-state switch view. Clicks, toggleOn and toggleOff all go through setToggle. setToggle
 * stores the state, copies it into the view's selected flag, asks for a redraw and notifies the
 * listener. onDraw then reads the stored state to colour the track and to place the knob at the
 * left or right end.
 */
package tv.miroro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob; a tap flips it.
 */
public class ToggleButton extends View {
    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFCCCCCC;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnToggleChanged listener;

    public interface OnToggleChanged {
        void onToggle(boolean on, ToggleButton button);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setToggle(!on);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    /**
     * The listener hears only a change of state.
     */
    private void setToggle(boolean state) {
        // Setting the state it already has returns here, so the listener never hears a repeat and
        // nothing is redrawn.
        if (on == state) {
            return;
        }
        on = state;
        setSelected(state);
        invalidate();
        if (listener != null) {
            listener.onToggle(state, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp, for example 150 by 90 px at density 3; resolveSize lets an exact
        // or smaller limit from the parent win.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height makes both track ends full semicircles; a height of 90 gives a radius of
        // 45.
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = height / 10;
        // The knob centre sits one radius in from the right end when on and from the left end when
        // off. Its radius shrinks by a tenth of the height, so a height of 90 gives a knob radius
        // of 36 and a 9 px gap.
        float knobX = on ? getWidth() - radius : radius;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, radius, radius - inset, paint);
    }
}
