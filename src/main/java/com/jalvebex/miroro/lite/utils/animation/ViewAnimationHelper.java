/*
 * Gives callers one API for view transforms and view height. Each transform setter picks a path
 * from TransformAnimation.useLegacyTransform: when true, it updates the view's TransformAnimation
 * through attach; otherwise it calls the matching View setter through the nested LegacyViewSetter.
 * The View setters that need API 11 are therefore only reached when that flag is false. setHeight
 * works the same on every API level, through layout params.
 */
package com.jalvebex.miroro.lite.utils.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * A utility class to help dealing with the View_Transform animation
 */

public final class ViewAnimationHelper {
    public static void setAlpha(final View v, final float alpha) {
        if (TransformAnimation.useLegacyTransform) {
            // Each legacy call goes through attach, which reuses the view's instance while it is
            // still the view's animation, so successive setters build up on one set of values.
            TransformAnimation.attach(v).setAlpha(alpha);
        } else {
            LegacyViewSetter.setAlpha(v, alpha);
        }
    }

    public static void setPivotX(final View v, final float pivotX) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setPivotX(pivotX);
        } else {
            LegacyViewSetter.setPivotX(v, pivotX);
        }
    }

    public static void setPivotY(final View v, final float pivotY) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setPivotY(pivotY);
        } else {
            LegacyViewSetter.setPivotY(v, pivotY);
        }
    }

    public static void setScaleX(final View v, final float scaleX) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setScaleX(scaleX);
        } else {
            LegacyViewSetter.setScaleX(v, scaleX);
        }
    }

    public static void setScaleY(final View v, final float scaleY) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setScaleY(scaleY);
        } else {
            LegacyViewSetter.setScaleY(v, scaleY);
        }
    }

    public static void setTranslationX(final View v, final float translationX) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setTranslationX(translationX);
        } else {
            LegacyViewSetter.setTranslationX(v, translationX);
        }
    }

    public static void setTranslationY(final View v, final float translationY) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setTranslationY(translationY);
        } else {
            LegacyViewSetter.setTranslationY(v, translationY);
        }
    }

    public static void setX(final View v, final float x) {
        if (TransformAnimation.useLegacyTransform) {
            // On the legacy path, x becomes a translation relative to getLeft, so the result
            // depends on the view's current layout position.
            TransformAnimation.attach(v).setX(x);
        } else {
            LegacyViewSetter.setX(v, x);
        }
    }

    public static void setY(final View v, final float y) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.attach(v).setY(y);
        } else {
            LegacyViewSetter.setY(v, y);
        }
    }


    /**
     * Set the height of a view by changing the layout params
     *
     * @param v      view to set the height
     * @param height the new height
     */
    public static void setHeight(final View v, final int height) {
        // A null view, or a view without layout params (for example one not yet added to a
        // parent), is ignored silently.
        if (v == null) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        layoutParams.height = height;
        
        // Re-setting the params is what requests a new layout; changing only the height field
        // would not be picked up until some other layout pass.
        v.setLayoutParams(layoutParams);
    }


    /**
     * Each method forwards to the View setter of the same name, so each value replaces the view's
     * own property directly rather than going through an Animation.
     */
    private static final class LegacyViewSetter {
        static void setAlpha(final View v, final float alpha) {
            v.setAlpha(alpha);
        }

        static void setPivotX(final View v, final float pivotX) {
            v.setPivotX(pivotX);
        }

        static void setPivotY(final View v, final float pivotY) {
            v.setPivotY(pivotY);
        }

        static void setScaleX(final View v, final float scaleX) {
            v.setScaleX(scaleX);
        }

        static void setScaleY(final View v, final float scaleY) {
            v.setScaleY(scaleY);
        }

        static void setTranslationX(final View v, final float translationX) {
            v.setTranslationX(translationX);
        }

        static void setTranslationY(final View v, final float translationY) {
            v.setTranslationY(translationY);
        }

        static void setX(final View v, final float x) {
            v.setX(x);
        }

        static void setY(final View v, final float y) {
            v.setY(y);
        }
    }
}
