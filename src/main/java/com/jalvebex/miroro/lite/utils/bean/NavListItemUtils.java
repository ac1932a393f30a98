package com.jalvebex.miroro.lite.utils.bean;

import android.text.TextUtils;

import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;

import java.util.Collection;

/**
 * Helpers for nav items, chat privileges and room ids.
 */
public class NavListItemUtils {

    /**
     * Copies the fields the update carries into target; fields the update leaves out keep their
     * value.
     */
    public static void merge(NavListItemVo target, NavListItemVo update) {
        if (target == null || update == null) {
            return;
        }
        target.type = update.type;
        target.style = update.style;
        target.isSubscribed = update.isSubscribed;
        if (update.name != null) {
            target.name = update.name;
        }
        if (update.desc != null) {
            target.desc = update.desc;
        }
        if (!TextUtils.isEmpty(update.targetKey)) {
            target.targetKey = update.targetKey;
        }
        if (update.cover != null) {
            target.cover = update.cover;
        }
        if (update.meta != null) {
            target.meta = update.meta;
        }
    }

    /**
     * Copies the chat privileges src carries (colours, cool texts, emoji, medals, nickname style)
     * into dst; the ones src leaves out stay as they are.
     */
    public static void copyPrivileges(DanmuItemsVo dst, DanmuItemsVo src) {
        if (dst == null || src == null) {
            return;
        }
        if (src.colorPrivileges != null) {
            dst.colorPrivileges = src.colorPrivileges;
        }
        if (src.coolPrivileges != null) {
            dst.coolPrivileges = src.coolPrivileges;
        }
        if (src.emojiPrivileges != null) {
            dst.emojiPrivileges = src.emojiPrivileges;
        }
        if (src.medalList != null) {
            dst.medalList = src.medalList;
        }
        if (src.richNickname != null) {
            dst.richNickname = src.richNickname;
        }
        dst.showAvatar = src.showAvatar;
    }

    public static boolean isSame(String id, String other) {
        return TextUtils.equals(id, other);
    }

    public static String join(Collection<String> items) {
        return items == null ? "" : TextUtils.join(",", items);
    }
}
