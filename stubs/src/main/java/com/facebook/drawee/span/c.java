// Stand-in for the gradient-text span of the drawee-span build the danmu list was written against.
// Fresco's published drawee-span has no such class and its real name is unknown, so it keeps the
// name the code calls. It paints its characters with a left-to-right gradient of the given colours
// over about length characters.
package com.facebook.drawee.span;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import java.util.ArrayList;
import java.util.List;

public class c extends CharacterStyle implements UpdateAppearance {

    private final int[] colors;
    private final int length;

    c(int[] colors, int length) {
        this.colors = colors;
        this.length = length;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (colors.length == 1) {
            paint.setColor(colors[0]);
        } else if (colors.length > 1) {
            float width = paint.getTextSize() * Math.max(length, 1);
            paint.setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Colours as "#RRGGBB" strings; ones that don't parse are left out.
     */
    public static class a {
        private List<String> colors = new ArrayList<>();
        private int length;

        public a a(List<String> colors) {
            if (colors != null) {
                this.colors = colors;
            }
            return this;
        }

        public a a(int length) {
            this.length = length;
            return this;
        }

        public c a() {
            List<Integer> parsed = new ArrayList<>();
            for (String color : colors) {
                try {
                    parsed.add(Color.parseColor(color));
                } catch (RuntimeException ignored) {
                    // not a colour
                }
            }
            int[] values = new int[parsed.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = parsed.get(i);
            }
            return new c(values, length);
        }
    }
}
