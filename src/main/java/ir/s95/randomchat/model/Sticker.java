/*
 * Keeps a sticker's id and image URL, set once from JSON and carried between components as a
 * Parcel that CREATOR turns back into an object.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable sticker built from a stickers.get item: its id and absolute image URL.
 */
public class Sticker implements Parcelable {
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
    private long id;
    private String imgUrl;

    /**
     * A missing id reads as 0 and a missing URL as "".
     */
    public Sticker(JSONObject object) {
        id = object.optLong("id");
        imgUrl = object.optString("imgUrl");
    }

    /**
     * Must read the long before the string, as writeToParcel writes them.
     */
    protected Sticker(Parcel in) {
        id = in.readLong();
        imgUrl = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(imgUrl);
    }
}
