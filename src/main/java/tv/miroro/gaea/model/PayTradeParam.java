package tv.miroro.gaea.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The trade being paid: its number on the pay server, the money and where the payment began.
 */
public class PayTradeParam implements Parcelable {
    public String tradeNo;
    /**
     * Money, for example "6.00".
     */
    public String amount;
    /**
     * JSON array of rows {titleName, value, titleNameColor, valueColor} shown above the pay types.
     */
    public String extraInfo;
    public String payCount;
    public String fromView;
    public String fromPos;

    public PayTradeParam() {
    }

    protected PayTradeParam(Parcel in) {
        tradeNo = in.readString();
        amount = in.readString();
        extraInfo = in.readString();
        payCount = in.readString();
        fromView = in.readString();
        fromPos = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNo);
        dest.writeString(amount);
        dest.writeString(extraInfo);
        dest.writeString(payCount);
        dest.writeString(fromView);
        dest.writeString(fromPos);
    }

    @Override
    public String toString() {
        return "PayTradeParam{tradeNo=" + tradeNo + ", amount=" + amount + ", _fromView=" + fromView + ", _fromPos=" + fromPos + "}";
    }

    public static final Creator<PayTradeParam> CREATOR = new Creator<PayTradeParam>() {
        @Override
        public PayTradeParam createFromParcel(Parcel in) {
            return new PayTradeParam(in);
        }

        @Override
        public PayTradeParam[] newArray(int size) {
            return new PayTradeParam[size];
        }
    };
}
