/*
 * Holds a user id, a flag word, a message and a full name. Only the id and message have accessors,
 * so flags and fullName get values only when the object is rebuilt from a parcel. CREATOR passes
 * each parcel to the protected constructor.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import ir.s95.randomchat.menu.Constants;

/**
 * One line of the video call's chat, passed between components as a Parcelable; the parcel
 * layout is set by writeToParcel.
 */
public class UserSession implements Constants, Parcelable {

    private long userId;
    private int flags;
    private String message;
    private String fullName;

    /**
     * The empty constructor leaves every field at its default: id 0, flags 0, and message and name
     * null.
     */
    public UserSession() {
    }

    public long getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserSession> CREATOR = new Parcelable.Creator<UserSession>() {
        @Override
        public UserSession createFromParcel(Parcel in) {
            return new UserSession(in);
        }

        @Override
        public UserSession[] newArray(int size) {
            return new UserSession[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The protected constructor reads these back in this same order and with these types, so
        // the two must change together.
        parcel.writeLong(this.userId);
        parcel.writeInt(this.flags);
        parcel.writeString(this.message);
        parcel.writeString(this.fullName);
    }

    protected UserSession(Parcel in) {
        this.userId = in.readLong();
        this.flags = in.readInt();
        this.message = in.readString();
        this.fullName = in.readString();
    }
}
