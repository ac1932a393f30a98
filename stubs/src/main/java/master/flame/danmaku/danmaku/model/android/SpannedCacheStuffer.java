// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (danmaku renderer): lays an item's spanned
// text out on one line, and draws its background, stroke and text in that order.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        paint.setTextSize(danmaku.textSize);
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        danmaku.paintWidth = Layout.getDesiredWidth(text, paint) + 2 * danmaku.padding;
        danmaku.paintHeight = metrics.descent - metrics.ascent + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(danmaku, canvas, left, top);
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        paint.setTextSize(danmaku.textSize);
        paint.setColor(danmaku.textColor);
        drawStroke(danmaku, text.toString(), canvas, left + danmaku.padding, top + danmaku.padding, paint);
        StaticLayout layout = new StaticLayout(text, paint, (int) Math.ceil(danmaku.paintWidth),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        canvas.save();
        canvas.translate(left + danmaku.padding, top + danmaku.padding);
        layout.draw(canvas);
        canvas.restore();
    }

    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /**
     * Draws nothing in this stub, unlike the library's version, which strokes the text; a subclass
     * that overrides it is still called with the text's top-left corner.
     */
    protected void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }

    @Override
    public void clearCaches() {
    }
}
