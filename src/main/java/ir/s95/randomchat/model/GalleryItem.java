/*
 * Keeps an item's id and preview image URL, read once from JSON and carried between components as
 * a Parcel that CREATOR rebuilds through the Parcel constructor.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable gallery item built from a gallery.stream / gallery.feed item.
 */
public class GalleryItem implements Parcelable {
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
    private long id;
    private String previewImgUrl;

    /**
     * A missing id gives 0 and a missing URL gives "" rather than an exception.
     */
    public GalleryItem(JSONObject object) {
        id = object.optLong("id");
        previewImgUrl = object.optString("previewImgUrl");
    }

    /**
     * Reads the long and then the string, the order in which writeToParcel writes them.
     */
    protected GalleryItem(Parcel in) {
        id = in.readLong();
        previewImgUrl = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(previewImgUrl);
    }
}
