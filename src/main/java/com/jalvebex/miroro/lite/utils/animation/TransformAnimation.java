/*
 * Keeps per-view transform values inside an Animation that has zero duration and fill-after, so
 * the framework calls applyTransformation on every draw and the stored alpha and matrix take
 * effect. attach caches one instance per view and replaces it when the view's current animation is
 * something else. Each geometric setter captures the old on-screen bounds before changing its
 * field, then invalidates the union of old and new bounds in the parent, so both the vacated and
 * the newly covered areas repaint. computeBounds and applyTransformation share applyMatrix, which
 * builds rotation, then scale about the pivot, then translation.
 */
package com.jalvebex.miroro.lite.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Emulates the View transform properties (alpha, pivot, scale, translation) through an Animation
 * on devices below API 11, invalidating the parent whenever a property changes.
 * <p/>
 * Obtain an instance with {@link #attach(android.view.View)}.
 */
public final class TransformAnimation extends Animation {
    /**
     * The SDK string is parsed at class load; when this is true, ViewAnimationHelper routes every
     * setter through this class instead of the View's own transform setters.
     */
    public final static boolean useLegacyTransform = Integer.parseInt(Build.VERSION.SDK) < 11;
    
    /**
     * Keys are views held weakly; each value refers back to its view only through a WeakReference,
     * so the cache does not keep its keys alive.
     */
    private final static WeakHashMap<View, TransformAnimation> instanceCache = new WeakHashMap<View, TransformAnimation>();
    private final Camera   camera           = new Camera();
    private final WeakReference<View> viewRef;
    /**
     * While false, applyMatrix uses the view's current center as the pivot, recomputed from its
     * size at each call.
     */
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float alpha     = 1;
    private float translationX;
    private float translationY;

    private float scaleX    = 1;
    private float scaleY    = 1;
    private float rotationX;
    private float rotationY;
    private float rotationZ;

    /**
     * Scratch objects reused on every bounds computation and draw; boundsBefore holds the bounds
     * captured just before a property changes.
     */
    private final RectF  boundsBefore = new RectF();
    private final RectF  boundsAfter  = new RectF();
    private final Matrix matrix       = new Matrix();

    /**
     * The cached instance is reused only while it is still the view's animation; otherwise a fresh
     * one with default values (alpha 1, scale 1, no translation) is created, set on the view and
     * cached, so earlier values are not carried over.
     */
    public static TransformAnimation attach(final View v) {
        TransformAnimation instance = instanceCache.get(v);
        if ((instance == null) || (instance != v.getAnimation())) {
            instance = new TransformAnimation(v);
            instanceCache.put(v, instance);
        }

        return instance;
    }

    private TransformAnimation(final View view) {
        super();
        // Zero duration with fill-after ends the animation at once but keeps its final
        // transformation applied on later draws.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Alpha does not change the view's bounds, so only the view itself is invalidated rather than
     * a region of the parent.
     */
    public final void setAlpha(final float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public final void setPivotX(final float pivotX) {
        // The first pivot call always applies, even with an equal value, because it switches from
        // the center default to explicit pivots. Setting only pivotX also makes pivotY explicit at
        // its stored value, 0 by default: for a 100x40 view, setPivotX(10) gives pivot (10, 0)
        // rather than (10, 20).
        if (!hasPivot || (this.pivotX != pivotX)) {
            captureBounds();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public final void setPivotY(final float pivotY) {
        if (!hasPivot || (this.pivotY != pivotY)) {
            captureBounds();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public final void setScaleX(final float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public final void setScaleY(final float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public final void setTranslationX(final float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public final void setTranslationY(final float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    /**
     * Converts an absolute x to a translation from the layout position: left 50 and x 80 give
     * translationX 30.
     */
    public final void setX(final float x) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public final void setY(final float y) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    private void captureBounds() {
        final View view = viewRef.get();
        if (view != null) {
            computeBounds(boundsBefore, view);
        }
    }

    /**
     * The dirty rectangle is rounded outward so partial pixels repaint: a union of left 10.4 and
     * right 60.2 invalidates 10 to 61.
     */
    private void invalidateParent() {
        final View view = viewRef.get();
        if (view != null) {
            if (view.getParent() != null) {
                final RectF boundsAfter = this.boundsAfter;
                computeBounds(boundsAfter, view);
                boundsAfter.union(this.boundsBefore);
                ((View) view.getParent()).invalidate(
                        (int) Math.floor(boundsAfter.left),
                        (int) Math.floor(boundsAfter.top),
                        (int) Math.ceil(boundsAfter.right),
                        (int) Math.ceil(boundsAfter.bottom));
            } else {
                // doesn't has a parent
            }
        } else {
            // view is dead
        }
    }

    /**
     * Maps the view's local rectangle through the current transform, then shifts it by the layout
     * position into parent coordinates. Edges are swapped when needed so that left <= right and
     * top <= bottom before the rectangle is used.
     */
    private void computeBounds(final RectF bounds, final View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        final Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void applyMatrix(final Matrix matrix, final View view) {
        final float viewWidth = view.getWidth();
        final float viewHeight = view.getHeight();
        final boolean hasPivot = this.hasPivot;
        // Pivots are resolved here, at matrix time, so a default center follows later size
        // changes.
        final float pivotX = hasPivot ? this.pivotX : (viewWidth / 2.0f);
        final float pivotY = hasPivot ? this.pivotY : (viewHeight / 2.0f);
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if ((rotationX != 0) || (rotationY != 0) || (rotationZ != 0)) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Pre- and post-translating by the pivot makes the camera rotation turn about the
            // pivot instead of the view's top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if ((scaleX != 1.0f) || (scaleY != 1.0f)) {
            // postScale scales about the origin, and the next translate shifts by -pivot * (scale
            // - 1) to hold the pivot still: width 100, pivot 50, scale 2 gives -(50/100) * (200 -
            // 100) = -50, so point 50 maps to 100 and back to 50.
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(-(pivotX / viewWidth) * ((scaleX * viewWidth) - viewWidth), -(pivotY / viewHeight) * ((scaleY * viewHeight) - viewHeight));
        }
        // Translation is applied last, so it is never scaled or rotated.
        matrix.postTranslate(translationX, translationY);
    }

  /**
   * interpolatedTime is ignored because the values are static; the current fields are simply
   * re-applied on each draw.
   */
  @Override
	protected void applyTransformation(float interpolatedTime, final Transformation t) {
      final View v = viewRef.get();
      if (v == null) return;
        t.setAlpha(alpha);
        applyMatrix(t.getMatrix(), v);
    }
}
