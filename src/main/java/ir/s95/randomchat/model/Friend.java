/*
 * Holds one other account's card as mutable fields filled by one of three paths: the JSON
 * constructor from a list item, the no-arg constructor plus setters, or the Parcel constructor
 * that CREATOR calls to rebuild what writeToParcel wrote. Some getters derive their value instead
 * of returning it as stored: getName falls back to the username, and isVerified turns the int flag
 * into a boolean. Both photo fields get the same photoUrl from JSON but travel separately in the
 * Parcel.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable profile card of another account, built from the items of the profile lists (hot game,
 * fans, likers, matches, spotlight, referrals, guests) or filled through its setters. The photo URL
 * is absolute, or "" for the default avatar; a distance of 0 shows the location text instead.
 */
public class Friend implements Parcelable {
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
    private long id;
    /**
     * String fields start as "" so a card built with the no-arg constructor still gives getName
     * and the URL getters a non-null value; photoAccess starts at 1, the same default the JSON
     * constructor uses.
     */
    private String username = "";
    private String fullname = "";
    private String lowPhotoUrl = "";
    private String normalPhotoUrl = "";
    private String city = "";
    private String location = "";
    private double distance;
    private int age;
    private int gender;
    private int verified;
    private int photoAccess = 1;
    private int friendStatus;
    private boolean online;
    private boolean pro;
    private boolean liked;
    private boolean matched;

    /**
     * Every key is optional: a missing string becomes "", a missing number 0 and a missing boolean
     * false, except photoAccess, which defaults to 1; distance names its default of 0 explicitly.
     */
    public Friend(JSONObject object) {
        id = object.optLong("id");
        username = object.optString("username");
        fullname = object.optString("fullname");
        lowPhotoUrl = object.optString("photoUrl");
        // JSON carries one photo URL, so the normal-size field copies the small one.
        normalPhotoUrl = lowPhotoUrl;
        city = object.optString("city");
        location = object.optString("location");
        distance = object.optDouble("distance", 0);
        age = object.optInt("age");
        gender = object.optInt("gender");
        verified = object.optInt("verified");
        photoAccess = object.optInt("photoAccess", 1);
        friendStatus = object.optInt("friendStatus");
        online = object.optBoolean("online");
        // The JSON key is proMode, not pro.
        pro = object.optBoolean("proMode");
        liked = object.optBoolean("liked");
        matched = object.optBoolean("matched");
    }

    /**
     * Leaves every field at its declared default until the setters fill it.
     */
    public Friend() {
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected Friend(Parcel in) {
        id = in.readLong();
        username = in.readString();
        fullname = in.readString();
        lowPhotoUrl = in.readString();
        normalPhotoUrl = in.readString();
        city = in.readString();
        location = in.readString();
        distance = in.readDouble();
        age = in.readInt();
        gender = in.readInt();
        verified = in.readInt();
        photoAccess = in.readInt();
        friendStatus = in.readInt();
        // Booleans travel as ints: 1 reads as true and anything else as false, matching the 1 or 0
        // that writeToParcel writes.
        online = in.readInt() == 1;
        pro = in.readInt() == 1;
        liked = in.readInt() == 1;
        matched = in.readInt() == 1;
    }

    public long getId() {
        return id;
    }

    /**
     * The account the card opens: the same id.
     */
    public long getProfileId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The display name: the full name, or the username when there is none.
     */
    public String getName() {
        // Example: fullname "" and username "user1" give "user1"; any non-empty full name wins.
        return fullname.length() > 0 ? fullname : username;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPhotoUrl() {
        return lowPhotoUrl;
    }

    public void setLowPhotoUrl(String lowPhotoUrl) {
        this.lowPhotoUrl = lowPhotoUrl;
    }

    public void setNormalPhotoUrl(String normalPhotoUrl) {
        this.normalPhotoUrl = normalPhotoUrl;
    }

    public String getCity() {
        return city;
    }

    public String getLocation() {
        return location;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isVerified() {
        // Only the value 1 counts as verified; 0, 2 or any other int reads as false.
        return verified == 1;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    /**
     * Same effect as setVerified.
     */
    public void setVerify(int verify) {
        setVerified(verify);
    }

    public int getPhotoAccess() {
        return photoAccess;
    }

    /**
     * 0 none, 1 a request from this account waits for me, 2 my request waits, 3 friends.
     */
    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isProMode() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isMatched() {
        return matched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor: the long id, six strings, a
        // double, five ints, then four booleans as ints.
        dest.writeLong(id);
        dest.writeString(username);
        dest.writeString(fullname);
        dest.writeString(lowPhotoUrl);
        dest.writeString(normalPhotoUrl);
        dest.writeString(city);
        dest.writeString(location);
        dest.writeDouble(distance);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeInt(verified);
        dest.writeInt(photoAccess);
        dest.writeInt(friendStatus);
        // Each boolean is written as 1 or 0 so the Parcel constructor can read it back with
        // readInt.
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(pro ? 1 : 0);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(matched ? 1 : 0);
    }
}
