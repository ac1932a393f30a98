/*
 * Live danmaku overlay built on DanmakuFlameMaster. The constructors build colours, sizes and a
 * DanmakuContext with a custom background stuffer. startDanmu(roomId) calls prepare, and the
 * library's prepared() callback then starts playback. addDanmus turns incoming messages for the
 * current room into scrolling items whose text comes from DanmuTextUtils. The roomId field links
 * these steps: stopDanmu clears it, which makes addDanmus drop everything, and detaching from the
 * window stops and releases the view.
 */
package com.jalvebex.miroro.lite.widget.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 弹幕
 */
public class DanmuView extends DanmakuView implements DrawHandler.Callback{
    private int giftColor;
    private int textColor;
    private int bgColor;
    private int selfColor;
    private int textSize;
    /**
     * Size in sp, converted to pixels in initConfig.
     */
    private final int textSizeDefault=11;
    private int borderPadding;
    /**
     * Padding in dp, converted to pixels in initConfig; drawBackground uses half of it as the
     * vertical inset.
     */
    private final int paddingDefault=9;
    private Random random;
    /**
     * Room currently shown; a null or blank value means addDanmus accepts nothing.
     */
    private String roomId;
    /**
     * Each call to parse() returns a new Danmakus instance instead of sharing one.
     */
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser parserFactory = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };
    private DanmakuContext danmakuContext;

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfig();
    }

    /**
     * Runs from both constructors before initDanmaku, because the cache stuffer installed there
     * reads these colours and paddings when it draws.
     */
    private void initConfig() {
        random = new Random();
        textSize = DensityUtils.spToPx(getContext(), textSizeDefault);
        giftColor = Color.parseColor("#FF537B");
        textColor = Color.parseColor("#CCFFFFFF");
        borderPadding = DensityUtils.dpToPx(getContext(), paddingDefault);
        bgColor = Color.parseColor("#99000000");
        // Your own messages get the gift colour as their background, which sets them apart from
        // the default bgColor.
        selfColor = giftColor;
        initDanmaku();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDanmu();
        release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void initDanmaku() {
        // Keyed by danmaku type: type 1, the type created in addDanmus, is limited to three lines.
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(1);
        map.put(1, 3);
        // Overlap is prevented for danmaku types 1 and 5.
        HashMap<Integer, Boolean> map2 = new HashMap<Integer, Boolean>(2);
        map2.put(1, true);
        map2.put(5, true);
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.0f)
                .setScaleTextSize(1.0f)
                .setCacheStuffer(drawCallback,releaseCallback)
                .setMaximumLines(map)
                .preventOverlapping(map2);
        showFPS(AppUtils.isDebugEnabled());
        enableDanmakuDrawingCache(true);
        // Registers this view for DrawHandler callbacks, so prepared() starts playback once
        // prepare finishes.
        setCallback(this);
    }

    /**
     * Calling again with the same room only logs and returns. A different room replaces roomId and
     * calls prepare again with a fresh empty Danmakus from parserFactory.
     */
    public void startDanmu(String roomId) {
        if(this.roomId!=null&&this.roomId.equals(roomId)){
            // startDanmu已经运行
            AppLogger.logValue("DanmakuView","startDanmu is started");
            return;
        }
        this.roomId = roomId;
        prepare(parserFactory, danmakuContext);
    }

    /**
     * Only clears roomId; the engine keeps running, but addDanmus then rejects every item.
     * Clearing it also lets a later startDanmu with the same room prepare again.
     */
    public void stopDanmu() {
        try {
            if (roomId != null) {
                roomId = null;
            }
        }catch (Exception e){
            AppLogger.logThrowable("DanmakuView","stopDanmu",e);
        }
    }

    @Override
    public void hide() {
        // Clears queued items before hiding so they do not reappear on show.
        removeAllDanmakus(true);
        super.hide();
    }

    @Override
    public void show() {
        super.show();
        // Clears again after showing so nothing left over from before the view was hidden appears.
        removeAllDanmakus(true);
    }

    /**
     * 添加弹幕
     */
    public void addDanmus(DanmuFullVo fullVo){
        // Items arriving before prepare completes or while the view is hidden are dropped, not
        // queued.
        if (!isPrepared()) {
            return ;
        }
        if(!isShown()) return;
        if (fullVo != null && !AppUtils.isEmpty(fullVo.items) && !AppUtils.isBlank(roomId)) {
            for (DanmuItemsVo vo : fullVo.items) {
                String content = vo.content;
                // An item is kept only if its content is non-blank, its roomId as a string equals
                // the current room, and its type is 1, 2 or 3, the same types DanmuTextUtils
                // handles.
                if (!AppUtils.isBlank(content) && (String.valueOf(vo.roomId).equals(roomId)) && (vo.type == 3 || vo.type == 1 || vo.type == 2)) {
                    master.flame.danmaku.danmaku.model.BaseDanmaku danmu = danmakuContext.mDanmakuFactory.createDanmaku(1);
                    danmu.priority = 0;
                    danmu.isLive = true;
                    danmu.textSize = textSize;
                    danmu.text= DanmuTextUtils.buildDanmuText(getContext(),vo,content,textSize);
                    // The start time is randomised to 0–799 ms after now, so a burst of messages
                    // does not all enter at the same moment.
                    danmu.setTime(getCurrentTime() + random.nextInt(800));
                    // Colour spans are stripped in buildDanmuText, so this paint colour decides
                    // how the text looks: gift colour for type 3, textColor otherwise.
                    danmu.textColor = (vo.type == 3)?giftColor:textColor;
                    danmu.textShadowColor = 0;
                    danmu.padding = borderPadding;
                    if(vo.user!=null){
                        // drawBackground compares userHash with the logged-in uid; items without a
                        // user never match and get bgColor.
                        danmu.userHash=String.valueOf(vo.user.uid);
                    }
                    addDanmaku(danmu);
                }
            }
        }
    }

    @Override
    public void prepared() {
        start();
    }

    public void restartDanmu() {
        try {
            removeAllDanmakus(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku indanmaku) {

    }

    @Override
    public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {

    }

    @Override
    public void drawingFinished() {

    }
    private SpannedCacheStuffer drawCallback=new SpannedCacheStuffer(){
        final Paint fillPaint = new Paint();
        @Override
        public void measure(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawStroke(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku, String lineText, Canvas canvas, float
                left, float top, Paint textPaint) {


        }

        @Override
        public void drawBackground(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            long userId = AppUtils.getLoginUid();
            // Compares as strings, because userHash holds String.valueOf(uid).
            boolean isMyDanmu = String.valueOf(userId).equals(danmaku.userHash);
            int backgroundColor = isMyDanmu?selfColor:bgColor;
            fillPaint.setColor(backgroundColor);
            // borderPadding / 2 is integer division before widening to float, e.g. 27 gives 13.0.
            float padding = borderPadding / 2;
            // equals the height of the rectangle below
            float radiu = danmaku.paintHeight - padding * 2 - 4;
            float radiu1 = radiu;
            float radiu2 = radiu;
            // Shifted 2px right and inset vertically by padding + 2 on each side.
            RectF rectF = new RectF(left + 2, top + padding + 2, left + danmaku.paintWidth + 2, top + danmaku.paintHeight - padding - 2);
            canvas.drawRoundRect(rectF, radiu1, radiu2, fillPaint);


        }

        @Override
        public void clearCaches() {
            super.clearCaches();
        }

        @Override
        public void releaseResource(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
            super.releaseResource(danmaku);
        }
    };

    private BaseCacheStuffer.Proxy releaseCallback =new BaseCacheStuffer.Proxy(){

        @Override
        public void releaseResource(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
            // Only text stored as a SpannableStringBuilder is cleaned; other CharSequence types
            // are left as they are.
            if (danmaku == null) {
                return;
            }
            Object obj = danmaku.text;
            if(obj instanceof SpannableStringBuilder){
                SpannableStringBuilder ssb = (SpannableStringBuilder)obj;
                int len = ssb.length();
                ImageSpan[] spans = ssb.getSpans(0, len, ImageSpan.class);
                if (spans != null && spans.length > 0) {
                    for (ImageSpan span : spans) {
                        // Detaches each image drawable's callback so the drawable no longer refers
                        // back to a view or span after the item is gone.
                        span.getDrawable().setCallback(null);
                    }
                }
                ssb.clearSpans();
                ssb.clear();
            }
        }
        @Override
        public void prepareDrawing(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku,boolean fromWorkerThread){

        }
    };
}
