/*
 * Carries the emoji panel's display options through a Bundle as a Parcelable. The parcel
 * constructor reads fields in the order writeToParcel writes them; configs travels as one
 * serialized ArrayList, and the three flags as one byte each.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the emoji panel shows. type "-1" takes every category, "-2" the categories of configs in
 * their order, any other value the categories whose emojis have that type. mode 1 builds config
 * pages.
 */
public class EmojiOptions implements Parcelable {
    /**
     * These defaults apply only to the no-argument constructor; the parcel constructor overwrites
     * every field.
     */
    public String type = "-1";
    public ArrayList<EmojiConfig> configs = new ArrayList<>();
    public int mode;
    public boolean gifEnabled = true;
    public boolean enabled;
    public boolean showRecent;

    public EmojiOptions() {
    }

    @SuppressWarnings("unchecked")
    protected EmojiOptions(Parcel in) {
        type = in.readString();
        // The unchecked cast holds because writeToParcel stores configs as a Serializable
        // ArrayList of EmojiConfig.
        configs = (ArrayList<EmojiConfig>) in.readSerializable();
        mode = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        gifEnabled = in.readByte() != 0;
        enabled = in.readByte() != 0;
        showRecent = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeSerializable(configs);
        dest.writeInt(mode);
        dest.writeByte((byte) (gifEnabled ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (showRecent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiOptions> CREATOR = new Creator<EmojiOptions>() {
        @Override
        public EmojiOptions createFromParcel(Parcel in) {
            return new EmojiOptions(in);
        }

        @Override
        public EmojiOptions[] newArray(int size) {
            return new EmojiOptions[size];
        }
    };
}
