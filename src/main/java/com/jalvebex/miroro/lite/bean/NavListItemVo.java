/*
 * Represents one navigation list item: its own type, name, cover and target key, plus an optional
 * NavListItemMetaVo that holds most live and detail data. The accessors that use meta return a
 * fallback (-1, null, false or an empty string) when it is null. setSc creates meta on demand,
 * while setLive does nothing without it. The item is a Parcelable that writes its own fields, then
 * meta as a nested Parcelable, then isSubscribed, and reads them back in that order.
 */
package com.jalvebex.miroro.lite.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * 导航页新的内容列表数据项对象
 */
public class NavListItemVo implements Parcelable {
    public int type;        //类型：（based on resource type）（liveroom, feature, article, topic, top10, nav等）

    public String name;
    public String desc;
    public String targetKey;    //用户id（长整型）、资源id、分类id等
    public String cover;

    public int style;           //模板样式（样式类型和模板类型是同一个东西，根据targetKey可判定出type是什么）。大多数style==0, 有的话style==1. 分类标签用style==2。
    /**
     * May be null. Every accessor below that uses it checks it first.
     */
    public NavListItemMetaVo meta;
    public boolean isSubscribed;



    /**
     * 获取客户端跳转到详情页图片地址
     *
     * @return
     */
    public String getDefaultCover() {
        // Tries meta.screenshot, then the item cover, then meta.avatar, and returns the first that
        // is neither null nor empty. For example, an empty screenshot and a null cover with avatar
        // "a.png" return "a.png". It falls back to an empty string, never null.
        String cover = null;
        if (meta != null) {
            cover = meta.screenshot;
        }
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }
        // this.cover is needed because the local variable cover hides the field.
        cover = this.cover;
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }
        if (meta != null) {
            cover = meta.avatar;
        }
        if (!TextUtils.isEmpty(cover)) {
            return cover;
        }
        return "";
    }

    /**
     * 通用资源标识
     *
     * @return
     */
    public String getKey() {
        // Returns targetKey unchanged, which may be null.
        return targetKey;
    }


    @Override
    public String toString() {
        // Prints meta through its own toString. isSubscribed is not included.
        return "NavListItemVo{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", style=" + style +
                ", cover='" + cover + '\'' +
                ", targetKey='" + targetKey + '\'' +
                ", desc='" + desc + '\'' +
                ", meta=" + meta +
                '}';
    }

    /**
     * 获取主播用户id
     *
     * @return
     */
    public long getUid() {
        // Starts at -1, so a missing meta yields -1. With meta, creatorUid wins when it is
        // positive; otherwise uid is returned, even if it is 0. For example, creatorUid 0 and uid
        // 7 give 7.
        long searchUid = -1;
        if (meta != null) {
            searchUid = meta.creatorUid > 0 ? meta.creatorUid : meta.uid;
        }
        return searchUid;
    }

    /**
     * 包含“_insert_”标识的点击率埋点
     *
     * @return
     */
    public String getInsertFrom() {
        if (meta != null) {
            // Returns _sc only when it contains "_insert_". For example, "home_insert_3" is
            // returned, while "home" gives null. The isEmpty check also covers null.
            if (!TextUtils.isEmpty(meta._sc) && meta._sc.contains("_insert_")) {
                return meta._sc;
            }
        }
        return null;
    }

    /**
     * 获取角标内容
     *
     * @return
     */
    public List<RoomTabsVo> getLiveTags() {
        if (meta != null) {
            // Hands back meta's own list reference, so changes made by the caller show up in meta.
            return meta.liveTagList;
        }
        return null;
    }

    /**
     * 获取来源统计
     *
     * @return
     */
    public String getSc() {
        // An empty _sc is treated like null, so callers get either a non-empty string or null.
        if (meta != null && !TextUtils.isEmpty(meta._sc)) {
            return meta._sc;
        }
        return null;
    }

    /**
     * 设置来源统计
     *
     * @param sc
     */
    public void setSc(String sc) {
        // Creating meta here lets a later getSc work even on an item that had no meta. All other
        // meta fields stay at their defaults.
        if (meta == null) {
            meta = new NavListItemMetaVo();
        }
        meta._sc = sc;
    }

    /**
     * 用户是否在线
     *
     * @return
     */
    public boolean isLive() {
        return meta != null && meta.live;
    }

    /**
     * 设置用户在线状态
     *
     * @param live
     */
    public void setLive(boolean live) {
        // Without meta the call has no effect, so isLive keeps returning false.
        if (meta != null) {
            meta.live = live;
        }
    }

    public NavListItemVo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence, not the field declaration order, defines the format: type, name,
        // style, cover, targetKey, desc, meta, isSubscribed. The constructor below must read the
        // same sequence.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.style);
        dest.writeString(this.cover);
        dest.writeString(this.targetKey);
        dest.writeString(this.desc);
        // writeParcelable records meta's class before its fields and accepts a null meta, which
        // reads back as null.
        dest.writeParcelable(this.meta, flags);
        dest.writeByte(isSubscribed ? (byte) 1 : (byte) 0);
    }

    protected NavListItemVo(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.style = in.readInt();
        this.cover = in.readString();
        this.targetKey = in.readString();
        this.desc = in.readString();
        // The class loader of NavListItemMetaVo is passed so readParcelable can locate its
        // CREATOR.
        this.meta = in.readParcelable(NavListItemMetaVo.class.getClassLoader());
        this.isSubscribed = in.readByte() != 0;
    }

    /**
     * Parcelable creator that rebuilds items through the protected constructor. newArray returns a
     * null-filled array of the given size.
     */
    public static final Parcelable.Creator<NavListItemVo> CREATOR = new Parcelable.Creator<NavListItemVo>() {
        @Override
        public NavListItemVo createFromParcel(Parcel source) {
            return new NavListItemVo(source);
        }

        @Override
        public NavListItemVo[] newArray(int size) {
            return new NavListItemVo[size];
        }
    };
}
