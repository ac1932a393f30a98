/*
 * Carries the paying user's uid as a Parcelable; the parcel holds just that one string, written by
 * writeToParcel and read back by the protected constructor through CREATOR.
 */
package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user who pays.
 */
public class PayUserParam implements Parcelable {
    public String uid;

    public PayUserParam() {
    }

    protected PayUserParam(Parcel in) {
        uid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    }

    @Override
    public String toString() {
        // Shows uid as is, so a null uid prints as "uid=null".
        return "PayUserParam{uid=" + uid + "}";
    }

    public static final Creator<PayUserParam> CREATOR = new Creator<PayUserParam>() {
        @Override
        public PayUserParam createFromParcel(Parcel in) {
            return new PayUserParam(in);
        }

        @Override
        public PayUserParam[] newArray(int size) {
            return new PayUserParam[size];
        }
    };
}
