/*
 * Wraps one JSON item and reads each value from it on demand with the opt* getters, so nothing is
 * parsed or copied up front and a missing key yields 0, "" or false instead of an exception.
 */
package ir.s95.randomchat.model;

import org.json.JSONObject;

/**
 * Reads a friends.get item, whose keys name the friend's account with a "friendUser" prefix.
 */
public class FriendParser {
    /**
     * Kept as given; the getters read it on every call, so later changes to this JSONObject show
     * through.
     */
    private final JSONObject object;

    public FriendParser(JSONObject object) {
        this.object = object;
    }

    public long getFriendUserId() {
        return object.optLong("friendUserId");
    }

    public String getFriendUserUsername() {
        return object.optString("friendUserUsername");
    }

    public String getFriendUserFullname() {
        return object.optString("friendUserFullname");
    }

    public String getFriendUserPhotoUrl() {
        return object.optString("friendUserPhotoUrl");
    }

    public int getFriendUserVerified() {
        return object.optInt("friendUserVerified");
    }

    public boolean getFriendUserOnline() {
        return object.optBoolean("friendUserOnline");
    }

    public boolean getFriendUserPro() {
        return object.optBoolean("friendUserPro");
    }

    public int getFriendUserGender() {
        return object.optInt("friendUserGender");
    }

    public int getFriendUserAge() {
        return object.optInt("friendUserAge");
    }

    public int getFriendStatus() {
        return object.optInt("friendStatus");
    }
}
