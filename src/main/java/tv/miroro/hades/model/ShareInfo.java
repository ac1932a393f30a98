/*
 * Holds the data for one share action and can be passed between Android components as a Parcelable
 * or through Java serialization. The no-argument constructor sets enabled, fills most text fields
 * with empty strings and starts with an empty channel list. The Parcel constructor rebuilds an
 * instance from the exact sequence that writeToParcel writes, and CREATOR connects the two for the
 * framework.
 */
package tv.miroro.hades.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享信息类
 */
public class ShareInfo implements Parcelable,Serializable {
    public boolean enabled;//可用与否
    public String title;//分享标题
    public String content;//分享内容
    public String url;//分享链接
    public String imageUrl;//分享图片地址（url）
    public String imagePath;//分享图标地址（本地路径）
    public String subtitle;//分享子标题
    public String iconUrl;//图标的url
    public String shareLink;//下载链接
    public int shareType;//分享类型
    public ArrayList<Integer> channels;//分享渠道id
    public String source;//分享来源
    public String tag;//分享来源标记
    public String remark;//备注
    public String thumbnail;//分享缩略图（头像url）
    public String type;//分享对象类型：1 房间，5 个人主页
    public String targetId;//分享对象id
    public boolean showExtra;//是否展示额外信息

    public ShareInfo() {
        enabled = true;
        title = "";
        content = "";
        url = "";
        imageUrl = "";
        subtitle = "";
        iconUrl="";
        channels = new ArrayList<>();
        tag = "";
        remark = "";
    }

    /**
     * Reads fields in the same order and with the same types as writeToParcel: strings, a byte for
     * enabled, more strings, an int for shareType, more strings and a final byte for showExtra.
     * Adding or reordering a field on only one side shifts every later read.
     */
    protected ShareInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        imagePath = in.readString();
        // writeToParcel stores 1 for true and 0 for false, so any non-zero byte reads back as
        // true.
        enabled = in.readByte() != 0;
        subtitle = in.readString();
        iconUrl = in.readString();
        shareLink =in.readString();
        shareType = in.readInt();
        source = in.readString();
        tag = in.readString();
        remark = in.readString();
        thumbnail = in.readString();
        type = in.readString();
        targetId = in.readString();
        showExtra = in.readByte() != 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(imagePath);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(subtitle);
        dest.writeString(iconUrl);
        dest.writeString(shareLink);
        dest.writeInt(shareType);
        dest.writeString(source);
        dest.writeString(tag);
        dest.writeString(remark);
        dest.writeString(thumbnail);
        dest.writeString(type);
        dest.writeString(targetId);
        dest.writeByte((byte) (showExtra ? 1 : 0));
    }
}
