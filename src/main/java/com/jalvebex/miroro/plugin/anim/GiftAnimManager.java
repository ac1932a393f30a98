package com.jalvebex.miroro.plugin.anim;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Plays the big gift animations: the gift's name grows in the middle of the container and fades
 * out over two seconds.
 */
public class GiftAnimManager {
    private static GiftAnimManager instance;

    public static void init() {
        getInstance();
    }

    public static synchronized GiftAnimManager getInstance() {
        if (instance == null) {
            instance = new GiftAnimManager();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Adds the animation of gift (a chat message: metaInfo.gift.name, metaInfo.animationDisplayText)
     * to the container and starts it; the listener hears its end. Returns the view that plays.
     */
    public View startAnimation(Context context, String animId, RelativeLayout container,
                               Animation.AnimationListener listener, JSONObject gift) {
        JSONObject meta = gift != null ? gift.optJSONObject("metaInfo") : null;
        String text = meta != null ? meta.optString("animationDisplayText") : "";
        if (text.isEmpty() && meta != null && meta.optJSONObject("gift") != null) {
            text = meta.optJSONObject("gift").optString("name");
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#FFD700"));
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setShadowLayer(4, 0, 0, Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(view, params);

        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0.3f, 1.2f, 0.3f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(600);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(1500);
        fade.setDuration(500);
        set.addAnimation(scale);
        set.addAnimation(fade);
        set.setFillAfter(true);
        set.setAnimationListener(listener);
        view.startAnimation(set);
        return view;
    }

    /**
     * Takes the animation's view out of the container; true when it was there.
     */
    public boolean removeAnimation(Context context, String animId, RelativeLayout container, View view) {
        if (view == null || view.getParent() != container) {
            return false;
        }
        view.clearAnimation();
        container.removeView(view);
        return true;
    }
}
