/*
 * Holds one blocked user's fields, filled either from a JSON item or from a Parcel. writeToParcel
 * writes them in one fixed order, so the entry can be passed between Android components.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable black-list entry built from a blacklist.get item. The photo URL is absolute, or ""
 * for the default avatar.
 */
public class BlockedUser implements Parcelable {
    /**
     * Lets Android rebuild entries and arrays of them from a Parcel.
     */
    public static final Creator<BlockedUser> CREATOR = new Creator<BlockedUser>() {
        @Override
        public BlockedUser createFromParcel(Parcel in) {
            return new BlockedUser(in);
        }

        @Override
        public BlockedUser[] newArray(int size) {
            return new BlockedUser[size];
        }
    };
    private long userId;
    private String fullname;
    private int verified;
    private String photoUrl;
    private String timeAgo;

    /**
     * opt getters fill a missing key with 0 or "", so a partial item still builds an entry.
     */
    public BlockedUser(JSONObject object) {
        userId = object.optLong("userId");
        fullname = object.optString("fullname");
        verified = object.optInt("verified");
        photoUrl = object.optString("photoUrl");
        timeAgo = object.optString("timeAgo");
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together.
     */
    protected BlockedUser(Parcel in) {
        userId = in.readLong();
        fullname = in.readString();
        verified = in.readInt();
        photoUrl = in.readString();
        timeAgo = in.readString();
    }

    public long getUserId() {
        return userId;
    }

    public String getFullname() {
        return fullname;
    }

    public int getVerified() {
        return verified;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(fullname);
        dest.writeInt(verified);
        dest.writeString(photoUrl);
        dest.writeString(timeAgo);
    }
}
