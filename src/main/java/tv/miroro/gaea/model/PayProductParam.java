package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The product a payment is for, handed through to the pay handler as it came.
 */
public class PayProductParam implements Parcelable {

    public PayProductParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PayProductParam> CREATOR = new Creator<PayProductParam>() {
        @Override
        public PayProductParam createFromParcel(Parcel in) {
            return new PayProductParam();
        }

        @Override
        public PayProductParam[] newArray(int size) {
            return new PayProductParam[size];
        }
    };
}
