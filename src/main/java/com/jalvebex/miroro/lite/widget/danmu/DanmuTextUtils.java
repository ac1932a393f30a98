/*
 * Turns a danmaku message into display text based on its type. Gift messages get a nickname
 * prefix, system and normal messages go straight to rich text or plain text, and emoji in plain
 * normal messages are expanded by a shared TextParser. Foreground colour spans are then stripped,
 * so the final colour comes from whoever draws the text.
 */
package com.jalvebex.miroro.lite.widget.danmu;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import java.util.ArrayList;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.zues.rich.text.RichTextHelper;
import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.rich.text.TextParser;
import tv.miroro.zues.widget.span.RichText;

public class DanmuTextUtils {

    /**
     * Returns content unchanged, which may be null, when any required argument is null. A type
     * other than 1, 2 or 3 falls through every branch and returns an empty RichText. The gift and
     * system branches read vo.getPlainContent(), not the content argument; only type 1 uses
     * content.
     */
    public static CharSequence buildDanmuText(Context context, DanmuItemsVo vo, String content,int textSize) {
        if (vo == null || content == null||context==null) {
            return content;
        }
        final int colorGift = context.getResources().getColor(R.color.apollo_gift_color);
        final int colorAlarm = context.getResources().getColor(R.color.apollo_alarm_color);
        final int colorNormal = context.getResources().getColor(R.color.apollo_normal_color);
        UserVo user = vo.user;

        RichText display = new RichText();
        ArrayList<RichTextItem> richText = vo.getContentRichText();
        if (vo.type == 3) {  //礼物消息
            // The nickname prefix is added only when the message has a user and a non-empty plain
            // nickname, so anonymous gifts show just their content.
            if (user != null && !TextUtils.isEmpty(vo.getPlainNickName())) {
                display.appendWithSpan(vo.getPlainNickName()+":  ", new ForegroundColorSpan(colorGift));
            }
            if (AppUtils.isEmpty(richText)) {
                display.append(vo.getPlainContent());
            } else {
                RichTextHelper.appendRichText(context, display, richText, textSize, colorGift, null);
            }
        } else if (vo.type == 2){ //系统消息
            if (AppUtils.isEmpty(richText)) {
                display.append(vo.getPlainContent());
            } else {
                RichTextHelper.appendRichText(context, display, richText, textSize, colorAlarm, null);
            }
        } else if (vo.type == 1) { //普通文本

            if (AppUtils.isEmpty(richText)) {
                // Plain normal text goes through richTextParser, so emoji are sized at the
                // parser's fixed 14dp, not at the textSize argument.
                display.append(richTextParser.parse(content));
            } else {
                // Passing richTextParser here lets text items inside the rich content get the same
                // emoji expansion as the plain path.
                RichTextHelper.appendRichText(context, display, richText, textSize, colorNormal, null, null,richTextParser);
            }
        }
        // While skipColorStrip is false, every ForegroundColorSpan added above, including the gift
        // and alarm colours, is removed before returning.
        if (!skipColorStrip) {
            removeForegroundSpans(display);
        }
        return display;
    }
    /**
     * 去掉颜色
     */
    public static void removeForegroundSpans(Spannable spannable) {
        removeForegroundSpans(spannable, false);
    }

    /**
     * With removeKeepSpecialStyle true, a colour span is kept if any StyleSpan overlaps its range;
     * otherwise every colour span is removed. Spans are collected over the whole length first, so
     * removing them in the loop does not disturb the iteration.
     */
    public static void removeForegroundSpans(Spannable spannable, boolean removeKeepSpecialStyle) {
        ForegroundColorSpan spans[] = spannable.getSpans(0, spannable.toString().length(), ForegroundColorSpan.class);
        if (spans != null) {
            for (ForegroundColorSpan span : spans) {
                StyleSpan styleSpans[];
                if (removeKeepSpecialStyle && (styleSpans = spannable.getSpans(spannable.getSpanStart(span), spannable.getSpanEnd(span), StyleSpan.class)) != null && styleSpans.length > 0) {
                } else {
                    spannable.removeSpan(span);
                }
            }
        }
    }
    private static boolean skipColorStrip = false;
    /**
     * Shared static parser used by both buildDanmuText branches for type 1. It takes the
     * application context from AppUtils, so it works without a caller-supplied context.
     */
    public static TextParser richTextParser = new TextParser() {
        // Computed once when the parser object is created; a later density change does not update
        // it.
        private final
        int textSize =  DensityUtils.dpToPx(14.0F);

        @Override
        public CharSequence parse(String plainText) {
            Context context = AppUtils.getContext();
            return EmojiManager.getInstance().toSpannable(context, plainText
                    , textSize, null);
        }
    };

}
