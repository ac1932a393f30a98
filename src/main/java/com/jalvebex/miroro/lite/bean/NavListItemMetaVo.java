/*
 * Carries the display, live-state, advert and detail data behind one NavListItemVo, and moves it
 * between Android components as a Parcelable. The protected Parcel constructor and writeToParcel
 * must stay in lockstep: each field is written and read in the same order with the same Parcel
 * method, so adding, removing or reordering a field in one without the other shifts every later
 * value. Booleans travel as single bytes and the string list goes through writeStringList. The
 * advert track lists and liveTagList are not written, so an instance rebuilt from a parcel has
 * them null, while toString still prints them.
 */
package com.jalvebex.miroro.lite.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NavListItemMetaVo implements Parcelable {

    /**
     * First value in the parcel order, both when writing and when reading.
     */
    public long gameId;
    public long onlineCount;
    public long liveCount;      //正在直播该频道
    public String creator;
    public String originalCover;
    /**
     * Checked by isFeMale, which ignores case. Any other value, including null, counts as not
     * female.
     */
    public String gender;
    public String displayTag;
    public int liveType;
    public String liveTagName;
    public String gameTargetKey;    //游戏资源
    public String avatar;
    public long roomId;
    /**
     * Read by NavListItemVo.getSc and getInsertFrom and set by setSc. getInsertFrom returns it
     * only when it contains "_insert_".
     */
    public String _sc;
    public int professional;
    /**
     * NavListItemVo.getUid prefers this when it is above zero and otherwise falls back to uid. For
     * example, creatorUid 0 and uid 42 give 42.
     */
    public long creatorUid;
    public String gameName;
    public String lowerRightCornerIcon;
    public long subscriberCount;        //该频道订阅人数
    /**
     * Read and written through NavListItemVo.isLive and setLive.
     */
    public boolean live;
    public String url;
    public String gameCtxPath;
    public boolean isBigfans;
    public int packStyle;
    public String packIcon;
    public String packTip;
    /**
     * The -1 initializer holds for instances made by the no-arg constructor. The parcel
     * constructor overwrites it with whatever was written, so an untouched -1 survives a round
     * trip.
     */
    public int autoDisplay=-1;          //用于控制在Tab上显示的Item动画位置
    public int advertSource;
    public boolean showClose;
    public long autoCloseTime;
    public int advertNavType;   //用户区分广告位置的字段
    public String advertRefreshUrl;
    public String advertLink;
    public long advertIntervalSecond;
    public long advertAutoRefreshTimes;
    public String advertPackageName;
    public boolean advertSelfOpen;
    public int displayTagLocation;

    public String advertDeepLink;
    public String displayTagIcon;   //实名认证视频 男神
    public String displayTagColor;
    public int advertActType;
    public int advertType; //1图片，2gif，4静态flash，5小视频，6 长链，7h5，8动态flash
    public int advertHeight;
    public String advertVideoUrl;
    public long advertMaxFreshIntervalSecond;
    public String advertPositionCode;
    public String displayTagBackground;
    public boolean autoPlay;
    public long advertMinFreshIntervalSecond;
    public int advertWidth;
    /**
     * This list and the nine track lists after it are neither written nor read by the parcel
     * methods, so they are lost when the object is parcelled. Only toString shows them.
     */
    public List<AdvertTrackVo> advertBCTrack;
    public List<AdvertTrackVo> advertVTrack;
    public List<AdvertTrackVo> advertDFTrack;
    public List<AdvertTrackVo> advertDTrack;
    public List<AdvertTrackVo> advertBFSTrack;
    public List<AdvertTrackVo> advertCTrack;
    public List<AdvertTrackVo> advertITrack;
    public List<AdvertTrackVo> advertBTrack;
    public List<AdvertTrackVo> advertETrack;
    public List<AdvertTrackVo> advertCLTrack;

    /**
     * 以下为详情使用数据
     */
    public String icon;
    /**
     * Fallback owner id for NavListItemVo.getUid when creatorUid is not above zero.
     */
    public long uid;
    /**
     * Kept as a String and parcelled with writeString, as is commentCount below. No numeric
     * parsing happens here.
     */
    public String duration;
    public long playCount;      //播放人数
    public String commentCount;
    public long videoCount;     //（专辑/电台）节点数量
    public String affixIcon;
    public String indexName;    //小魔术较有用
    public String levelMedal;

    public String nobleMedal;
    /**
     * Parcelled with writeFloat and readFloat; it is the only float in the order.
     */
    public float displayTagBgWidth;
    public String city;
    public String nickname;
    public long imageCount;

    public long totalCount;    //专辑／电台个数
    public String customIcon;
    public String content;
    public String frontContent;
    public String broadcastSuffixIcon;
    public String thumbnail;
    public String pkLiveIcon;
    public long displayUid;
    public String borderImage;
    public String shareType;
    public String shareTargetKey;
    public int width;
    public int height;
    public int level;
    public int videoType;
    public int micGameId;
    public int style;
    public int rank;
    public long timestamp;
    public long upCount;
    public boolean inLive;
    public boolean hasUp;
    public boolean isSubscriber;
    /**
     * Written with writeStringList and rebuilt with createStringArrayList, which returns an
     * ArrayList, or null if a null list was written.
     */
    public List<String> rightCornerIcon;
    /**
     * First choice of NavListItemVo.getDefaultCover, ahead of the item cover and avatar. It is
     * also the last value in the parcel order.
     */
    public String screenshot;
    /**
     * Returned as is by NavListItemVo.getLiveTags. Like the advert track lists, it is not
     * parcelled.
     */
    public List<RoomTabsVo> liveTagList; //游戏频道角标列表（左下角）

    /**
     * Leaves every field at its default, with autoDisplay at -1. NavListItemVo.setSc uses it to
     * create meta on demand.
     */
    public NavListItemMetaVo() {
    }

    /**
     * Compares gender with "female" ignoring case: "Female" or "FEMALE" gives true, while "male",
     * an empty string or null gives false. The null check comes first, so equalsIgnoreCase is
     * never called on null.
     */
    public boolean isFeMale() {
        if (gender != null && gender.equalsIgnoreCase("female")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads fields in exactly the order, and with the same Parcel methods, that writeToParcel
     * uses; a mismatch in either would misread every later field. It is reached through
     * CREATOR.createFromParcel.
     */
    protected NavListItemMetaVo(Parcel in) {
        gameId = in.readLong();
        onlineCount = in.readLong();
        liveCount = in.readLong();
        creator = in.readString();
        originalCover = in.readString();
        gender = in.readString();
        displayTag = in.readString();
        liveType = in.readInt();
        liveTagName = in.readString();
        gameTargetKey = in.readString();
        avatar = in.readString();
        roomId = in.readLong();
        _sc = in.readString();
        professional = in.readInt();
        creatorUid = in.readLong();
        gameName = in.readString();
        lowerRightCornerIcon = in.readString();
        subscriberCount = in.readLong();
        // Booleans are read as one byte, where any nonzero value means true, matching the 1 or 0
        // written by writeToParcel.
        live = in.readByte() != 0;
        url = in.readString();
        gameCtxPath = in.readString();
        isBigfans = in.readByte() != 0;
        packStyle = in.readInt();
        packIcon = in.readString();
        packTip = in.readString();
        // Replaces the -1 initializer with the value that was written.
        autoDisplay = in.readInt();
        advertSource = in.readInt();
        showClose = in.readByte() != 0;
        autoCloseTime = in.readLong();
        advertNavType = in.readInt();
        advertRefreshUrl = in.readString();
        advertLink = in.readString();
        advertIntervalSecond = in.readLong();
        advertAutoRefreshTimes = in.readLong();
        advertPackageName = in.readString();
        advertSelfOpen = in.readByte() != 0;
        displayTagLocation = in.readInt();
        advertDeepLink = in.readString();
        displayTagIcon = in.readString();
        displayTagColor = in.readString();
        advertActType = in.readInt();
        advertType = in.readInt();
        advertHeight = in.readInt();
        advertVideoUrl = in.readString();
        advertMaxFreshIntervalSecond = in.readLong();
        advertPositionCode = in.readString();
        displayTagBackground = in.readString();
        autoPlay = in.readByte() != 0;
        advertMinFreshIntervalSecond = in.readLong();
        advertWidth = in.readInt();
        // The detail fields follow from here, in the same sequence as writeToParcel from icon
        // onward.
        icon = in.readString();
        uid = in.readLong();
        duration = in.readString();
        playCount = in.readLong();
        commentCount = in.readString();
        videoCount = in.readLong();
        affixIcon = in.readString();
        indexName = in.readString();
        levelMedal = in.readString();
        nobleMedal = in.readString();
        // The only float read; it must sit between nobleMedal and city, as on the writing side.
        displayTagBgWidth = in.readFloat();
        city = in.readString();
        nickname = in.readString();
        imageCount = in.readLong();
        totalCount = in.readLong();
        customIcon = in.readString();
        content = in.readString();
        frontContent = in.readString();
        broadcastSuffixIcon = in.readString();
        thumbnail = in.readString();
        pkLiveIcon = in.readString();
        displayUid = in.readLong();
        borderImage = in.readString();
        shareType = in.readString();
        shareTargetKey = in.readString();
        width = in.readInt();
        height = in.readInt();
        level = in.readInt();
        videoType = in.readInt();
        micGameId = in.readInt();
        style = in.readInt();
        rank = in.readInt();
        timestamp = in.readLong();
        upCount = in.readLong();
        // inLive, hasUp and isSubscriber are three byte-coded booleans in a row. Swapping any two
        // reads the wrong flag, and nothing raises an error.
        inLive = in.readByte() != 0;
        hasUp = in.readByte() != 0;
        isSubscriber = in.readByte() != 0;
        // Returns null when a null list was written, otherwise a new ArrayList.
        rightCornerIcon = in.createStringArrayList();
        // Last read. A field added to writeToParcel after screenshot needs a matching read after
        // this one.
        screenshot = in.readString();
    }

    /**
     * Writes fields in the fixed order the Parcel constructor reads them. flags is not used,
     * because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // gameId goes first, matching the first read in the constructor.
        dest.writeLong(gameId);
        dest.writeLong(onlineCount);
        dest.writeLong(liveCount);
        dest.writeString(creator);
        dest.writeString(originalCover);
        dest.writeString(gender);
        dest.writeString(displayTag);
        dest.writeInt(liveType);
        dest.writeString(liveTagName);
        dest.writeString(gameTargetKey);
        dest.writeString(avatar);
        dest.writeLong(roomId);
        dest.writeString(_sc);
        dest.writeInt(professional);
        dest.writeLong(creatorUid);
        dest.writeString(gameName);
        dest.writeString(lowerRightCornerIcon);
        dest.writeLong(subscriberCount);
        // Booleans are written as a byte of 1 or 0, and the constructor compares that byte with
        // zero.
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeString(url);
        dest.writeString(gameCtxPath);
        dest.writeByte((byte) (isBigfans ? 1 : 0));
        dest.writeInt(packStyle);
        dest.writeString(packIcon);
        dest.writeString(packTip);
        // Written as is, so a -1 default reaches the reading side unchanged.
        dest.writeInt(autoDisplay);
        dest.writeInt(advertSource);
        dest.writeByte((byte) (showClose ? 1 : 0));
        dest.writeLong(autoCloseTime);
        dest.writeInt(advertNavType);
        dest.writeString(advertRefreshUrl);
        dest.writeString(advertLink);
        dest.writeLong(advertIntervalSecond);
        dest.writeLong(advertAutoRefreshTimes);
        dest.writeString(advertPackageName);
        dest.writeByte((byte) (advertSelfOpen ? 1 : 0));
        dest.writeInt(displayTagLocation);
        dest.writeString(advertDeepLink);
        dest.writeString(displayTagIcon);
        dest.writeString(displayTagColor);
        dest.writeInt(advertActType);
        dest.writeInt(advertType);
        dest.writeInt(advertHeight);
        dest.writeString(advertVideoUrl);
        dest.writeLong(advertMaxFreshIntervalSecond);
        dest.writeString(advertPositionCode);
        dest.writeString(displayTagBackground);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeLong(advertMinFreshIntervalSecond);
        dest.writeInt(advertWidth);
        // The detail section begins here. Its order must match the reads that start at icon in the
        // constructor.
        dest.writeString(icon);
        dest.writeLong(uid);
        dest.writeString(duration);
        dest.writeLong(playCount);
        dest.writeString(commentCount);
        dest.writeLong(videoCount);
        dest.writeString(affixIcon);
        dest.writeString(indexName);
        dest.writeString(levelMedal);
        dest.writeString(nobleMedal);
        // Written with writeFloat; the constructor must read it with readFloat at the same
        // position.
        dest.writeFloat(displayTagBgWidth);
        dest.writeString(city);
        dest.writeString(nickname);
        dest.writeLong(imageCount);
        dest.writeLong(totalCount);
        dest.writeString(customIcon);
        dest.writeString(content);
        dest.writeString(frontContent);
        dest.writeString(broadcastSuffixIcon);
        dest.writeString(thumbnail);
        dest.writeString(pkLiveIcon);
        dest.writeLong(displayUid);
        dest.writeString(borderImage);
        dest.writeString(shareType);
        dest.writeString(shareTargetKey);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(level);
        dest.writeInt(videoType);
        dest.writeInt(micGameId);
        dest.writeInt(style);
        dest.writeInt(rank);
        dest.writeLong(timestamp);
        dest.writeLong(upCount);
        dest.writeByte((byte) (inLive ? 1 : 0));
        dest.writeByte((byte) (hasUp ? 1 : 0));
        dest.writeByte((byte) (isSubscriber ? 1 : 0));
        // writeStringList accepts a null list, which the constructor's createStringArrayList turns
        // back into null.
        dest.writeStringList(rightCornerIcon);
        dest.writeString(screenshot);
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract. NavListItemVo reads meta through readParcelable, which
     * finds this creator and calls the protected constructor.
     */
    public static final Creator<NavListItemMetaVo> CREATOR = new Creator<NavListItemMetaVo>() {
        @Override
        public NavListItemMetaVo createFromParcel(Parcel in) {
            return new NavListItemMetaVo(in);
        }

        @Override
        public NavListItemMetaVo[] newArray(int size) {
            // Returns an array of nulls of the requested size, for readers of arrays of this type.
            return new NavListItemMetaVo[size];
        }
    };

    /**
     * Lists every field, including the advert track lists and liveTagList that the parcel methods
     * skip. Lists print through their own toString, and null references print as null.
     */
    @Override
    public String toString() {
        return "NavListItemMetaVo{" +
                "gameId=" + gameId +
                ", onlineCount=" + onlineCount +
                ", liveCount=" + liveCount +
                ", creator='" + creator + '\'' +
                ", originalCover='" + originalCover + '\'' +
                ", gender='" + gender + '\'' +
                ", displayTag='" + displayTag + '\'' +
                ", liveType=" + liveType +
                ", liveTagName='" + liveTagName + '\'' +
                ", gameTargetKey='" + gameTargetKey + '\'' +
                ", avatar='" + avatar + '\'' +
                ", roomId=" + roomId +
                ", _sc='" + _sc + '\'' +
                ", professional=" + professional +
                ", creatorUid=" + creatorUid +
                ", gameName='" + gameName + '\'' +
                ", lowerRightCornerIcon='" + lowerRightCornerIcon + '\'' +
                ", subscriberCount=" + subscriberCount +
                ", live=" + live +
                ", url='" + url + '\'' +
                ", gameCtxPath='" + gameCtxPath + '\'' +
                ", isBigfans=" + isBigfans +
                ", packStyle=" + packStyle +
                ", packIcon='" + packIcon + '\'' +
                ", packTip='" + packTip + '\'' +
                ", autoDisplay=" + autoDisplay +
                ", advertSource=" + advertSource +
                ", showClose=" + showClose +
                ", autoCloseTime=" + autoCloseTime +
                ", advertNavType=" + advertNavType +
                ", advertRefreshUrl='" + advertRefreshUrl + '\'' +
                ", advertLink='" + advertLink + '\'' +
                ", advertIntervalSecond=" + advertIntervalSecond +
                ", advertAutoRefreshTimes=" + advertAutoRefreshTimes +
                ", advertPackageName='" + advertPackageName + '\'' +
                ", advertSelfOpen=" + advertSelfOpen +
                ", displayTagLocation=" + displayTagLocation +
                ", advertDeepLink='" + advertDeepLink + '\'' +
                ", displayTagIcon='" + displayTagIcon + '\'' +
                ", displayTagColor='" + displayTagColor + '\'' +
                ", advertActType=" + advertActType +
                ", advertType=" + advertType +
                ", advertHeight=" + advertHeight +
                ", advertVideoUrl='" + advertVideoUrl + '\'' +
                ", advertMaxFreshIntervalSecond=" + advertMaxFreshIntervalSecond +
                ", advertPositionCode='" + advertPositionCode + '\'' +
                ", displayTagBackground='" + displayTagBackground + '\'' +
                ", autoPlay=" + autoPlay +
                ", advertMinFreshIntervalSecond=" + advertMinFreshIntervalSecond +
                ", advertWidth=" + advertWidth +
                ", advertBCTrack=" + advertBCTrack +
                ", advertVTrack=" + advertVTrack +
                ", advertDFTrack=" + advertDFTrack +
                ", advertDTrack=" + advertDTrack +
                ", advertBFSTrack=" + advertBFSTrack +
                ", advertCTrack=" + advertCTrack +
                ", advertITrack=" + advertITrack +
                ", advertBTrack=" + advertBTrack +
                ", advertETrack=" + advertETrack +
                ", advertCLTrack=" + advertCLTrack +
                ", icon='" + icon + '\'' +
                ", uid=" + uid +
                ", duration=" + duration +
                ", playCount=" + playCount +
                ", commentCount=" + commentCount +
                ", videoCount=" + videoCount +
                ", affixIcon='" + affixIcon + '\'' +
                ", indexName='" + indexName + '\'' +
                ", levelMedal='" + levelMedal + '\'' +
                ", nobleMedal='" + nobleMedal + '\'' +
                ", displayTagBgWidth=" + displayTagBgWidth +
                ", city='" + city + '\'' +
                ", nickname='" + nickname + '\'' +
                ", imageCount=" + imageCount +
                ", totalCount=" + totalCount +
                ", customIcon='" + customIcon + '\'' +
                ", content='" + content + '\'' +
                ", frontContent='" + frontContent + '\'' +
                ", broadcastSuffixIcon='" + broadcastSuffixIcon + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", pkLiveIcon='" + pkLiveIcon + '\'' +
                ", displayUid=" + displayUid +
                ", borderImage='" + borderImage + '\'' +
                ", shareType='" + shareType + '\'' +
                ", shareTargetKey='" + shareTargetKey + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", level=" + level +
                ", videoType=" + videoType +
                ", micGameId=" + micGameId +
                ", style=" + style +
                ", rank=" + rank +
                ", timestamp=" + timestamp +
                ", upCount=" + upCount +
                ", inLive=" + inLive +
                ", hasUp=" + hasUp +
                ", isSubscriber=" + isSubscriber +
                ", rightCornerIcon=" + rightCornerIcon +
                ", screenshot='" + screenshot + '\'' +
                ", liveTagList=" + liveTagList +
                '}';
    }
}
