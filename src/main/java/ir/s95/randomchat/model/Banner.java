/*
 * Holds one banner entry (id, creation time, title and image URL) and carries it between Android
 * components as a Parcelable. It is filled either from a server JSON object or from a Parcel
 * written by writeToParcel.
 */
package ir.s95.randomchat.model;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import ir.s95.randomchat.menu.Constants;

import org.json.JSONObject;

public class Banner extends Application implements Constants, Parcelable {
    /**
     * Rebuilds banners from a Parcel through the protected Parcel constructor, so it depends on
     * that constructor reading in the same order writeToParcel writes.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
    private long itemId;
    private int createdAt;
    private String title;
    private String imgUrl;

    /**
     * Fields are filled only when the "error" flag is false; a missing key or wrong type is
     * swallowed, leaving every field after the failing setter at its default.
     */
    public Banner(JSONObject object) {
        try {
            if (!object.getBoolean("error")) {
                setItemId(object.getLong("id"));
                setImgUrl(object.getString("imgUrl"));
                setTitle(object.getString("title"));
                // The creation time is read from the key "createAt", not "createdAt".
                setCreatedAt(object.getInt("createAt"));

            }
        } catch (Throwable ignored) {
        }
    }

    public Banner() {
    }

    /**
     * Reads itemId, createdAt, title and imgUrl in exactly the order writeToParcel writes them;
     * changing one side without the other misreads every following field.
     */
    @SuppressWarnings("WeakerAccess")
    protected Banner(Parcel in) {
        itemId = in.readLong();
        createdAt = in.readInt();
        title = in.readString();
        imgUrl = in.readString();

    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Alias for setItemId, so both names update the same itemId field.
     */
    public void setId(long id) {
        setItemId(id);
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeInt(createdAt);
        dest.writeString(title);
        dest.writeString(imgUrl);
    }
}
