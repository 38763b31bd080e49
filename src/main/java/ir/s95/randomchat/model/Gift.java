/*
 * Keeps one catalogue gift as three values set once from JSON and passes it between components as
 * a Parcel. CREATOR rebuilds it through the Parcel constructor, which must read id, cost and
 * imgUrl in the order writeToParcel writes them.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable gift of the gifts.select catalogue: its id, cost in credits and absolute image URL.
 */
public class Gift implements Parcelable {
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
    private long id;
    private int cost;
    private String imgUrl;

    /**
     * Missing keys give id 0, cost 0 and imgUrl "", so an incomplete item shows as free rather
     * than failing.
     */
    public Gift(JSONObject object) {
        id = object.optLong("id");
        cost = object.optInt("cost");
        imgUrl = object.optString("imgUrl");
    }

    protected Gift(Parcel in) {
        id = in.readLong();
        cost = in.readInt();
        imgUrl = in.readString();
    }

    public long getId() {
        return id;
    }

    public int getCost() {
        return cost;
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
        dest.writeInt(cost);
        dest.writeString(imgUrl);
    }
}
