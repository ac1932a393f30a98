/*
 * Carries a noble offer and its durations between components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and the nested
 * ItemParam follows the same pattern for each duration, so each pair must change together.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A noble level on sale and the durations it is sold for.
 */
public class NobleParam implements Parcelable {
    public String level;
    public String accountName;
    public String productName;
    public String roomId;
    public String targetRoomName;
    /**
     * The user's points.
     */
    public String pointRemain;
    public String fromView;
    public String fromPos;
    public List<ItemParam> items;

    public NobleParam() {
    }

    /**
     * Reads in the same order writeToParcel writes; reordering or adding a field on one side only
     * shifts every later value.
     */
    protected NobleParam(Parcel in) {
        level = in.readString();
        accountName = in.readString();
        productName = in.readString();
        roomId = in.readString();
        targetRoomName = in.readString();
        pointRemain = in.readString();
        fromView = in.readString();
        fromPos = in.readString();
        // Rebuilds the list with ItemParam.CREATOR; a list written as null comes back null.
        items = in.createTypedArrayList(ItemParam.CREATOR);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(level);
        dest.writeString(accountName);
        dest.writeString(productName);
        dest.writeString(roomId);
        dest.writeString(targetRoomName);
        dest.writeString(pointRemain);
        dest.writeString(fromView);
        dest.writeString(fromPos);
        // Writes the item count, then each ItemParam through its own writeToParcel.
        dest.writeTypedList(items);
    }

    public static final Creator<NobleParam> CREATOR = new Creator<NobleParam>() {
        @Override
        public NobleParam createFromParcel(Parcel in) {
            return new NobleParam(in);
        }

        @Override
        public NobleParam[] newArray(int size) {
            return new NobleParam[size];
        }
    };

    /**
     * One duration: count units named name, for price (money) or points.
     */
    public static class ItemParam implements Parcelable {
        public String count;
        public String name;
        public String price;
        public String points;

        public ItemParam() {
        }

        /**
         * Mirrors ItemParam.writeToParcel: count, name, price, points, in that order.
         */
        protected ItemParam(Parcel in) {
            count = in.readString();
            name = in.readString();
            price = in.readString();
            points = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(count);
            dest.writeString(name);
            dest.writeString(price);
            dest.writeString(points);
        }

        /**
         * Used by createTypedArrayList in the outer parcel constructor to rebuild each duration.
         */
        public static final Creator<ItemParam> CREATOR = new Creator<ItemParam>() {
            @Override
            public ItemParam createFromParcel(Parcel in) {
                return new ItemParam(in);
            }

            @Override
            public ItemParam[] newArray(int size) {
                return new ItemParam[size];
            }
        };
    }
}
