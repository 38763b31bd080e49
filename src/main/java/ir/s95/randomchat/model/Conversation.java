/*
 * Models one chat conversation row (both user ids, the other party's name and photo, last message,
 * unread count, block flag and push registration ids) and passes it between components as a
 * Parcelable. Instances come from a compact server JSON object or from a Parcel. The static
 * helpers turn epoch-second timestamps into display text. They shift those timestamps by the App
 * server/local clock pair and follow the app language and string resources, so App must be
 * initialised first.
 */
package ir.s95.randomchat.model;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import ir.s95.randomchat.calendar.JalaliDate;
import ir.s95.randomchat.calendar.JalaliDateFormat;
import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Conversation extends Application implements Constants, Parcelable {
    /**
     * Delegates to the Parcel constructor, which must mirror the field order of writeToParcel.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
    private long recipientId;
    private String displayName, userName;
    private String photo = "";
    private String summary, note, message = "", title = "";
    private long senderId;
    private long toUserId;
    private int status;
    private int messageCount, newMessagesCount, lastActivity;
    private int lastMessageAt;
    private Boolean blocked = false;
    private String androidFcmRegId = "", iosFcmRegId = "";

    /**
     * Any missing key or type error aborts parsing silently, so the setters already run keep their
     * values and later fields keep their defaults. For example, a missing "m" leaves message as ""
     * while the ids, names and photo are set.
     */
    public Conversation(JSONObject object) {
        try {

            setFromId(object.getLong("f"));
            setToUserId(object.getLong("t"));
            setRecipientId(object.getLong("t"));
            // The recipient is whichever end is not the current user: with f=5, t=9 and a current
            // user id of 5 it becomes 9, and with a current id of 9 it becomes 5; this replaces
            // the value set on the line above.
            setRecipientId(object.getLong("f") == App.getInstance().getId() ? object.getLong("t") : object.getLong("f"));
            setUserName(object.getString("u"));
            setDisplayName(object.getString("n"));
            // A photo value longer than four characters is appended to a fixed media base path. A
            // shorter or empty value leaves photo as "", which is the empty value callers receive.
            setPhoto((object.getString("p").length() > 4 ? "https://media.example/randomchat/photo/" + object.getString("p") : ""));
            setMessage(object.getString("m"));
            setNewMessagesCount(object.getInt("newMessagesCount"));
            setLastActivity(object.getInt("c"));
            // Optional keys are checked with has() first, so their absence keeps the defaults
            // (blocked=false, empty registration ids) instead of aborting the remaining parse.
            if (object.has("fromUserBlocked")) {
                setBlocked(object.getBoolean("fromUserBlocked"));
            }

            if (object.has("with_android_fcm_regId")) {
                setAndroidFcmRegId(object.getString("with_android_fcm_regId"));
            }


            if (object.has("with_ios_fcm_regId")) {
                setIosFcmRegId(object.getString("with_ios_fcm_regId"));
            }


        } catch (Throwable ignored) {
        }
    }

    public Conversation() {
    }

    /**
     * Reads the longs, then the ints, then the strings, then the blocked value, then the two
     * registration ids, which is the write order in writeToParcel. blocked goes through readValue,
     * so a null Boolean survives the round trip.
     */
    protected Conversation(Parcel in) {
        recipientId = in.readLong();
        senderId = in.readLong();
        toUserId = in.readLong();
        status = in.readInt();
        messageCount = in.readInt();
        newMessagesCount = in.readInt();
        lastActivity = in.readInt();
        lastMessageAt = in.readInt();
        userName = in.readString();
        displayName = in.readString();
        photo = in.readString();
        summary = in.readString();
        note = in.readString();
        message = in.readString();
        title = in.readString();
        blocked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        androidFcmRegId = in.readString();
        iosFcmRegId = in.readString();
    }

    /**
     * Measures distance from App's current time in seconds and picks a unit by thresholds. Past
     * times get the "ago" suffix and future times are flipped to a positive distance with the
     * "later" suffix. Example: a gap of 7200 seconds gives 7200/3600 = 2 with the hour string and
     * "ago". Gaps under 30 seconds return the just-now label, and gaps from 2073600 up are divided
     * by 2073600 and labelled with the month string.
     */
    public static String formatRelativeTime(long time) {

        long relTime = App.getInstance().getCurrentTime() - time;
        String suffix;

        if (relTime >= 0) {
            suffix = " " + App.getInstance().getResources().getString(R.string.ago);
        } else {
            relTime = time - App.getInstance().getCurrentTime();
            suffix = " " + App.getInstance().getResources().getString(R.string.later);
        }

        return relTime < 30 ? App.getInstance().getResources().getString(R.string.label_just_now)
                : relTime < 60 ? relTime + " " + App.getInstance().getResources().getString(R.string.second) + suffix
                : relTime < 3600 ? relTime / 60 + " " + App.getInstance().getResources().getString(R.string.minutes) + suffix
                : relTime < 86400 ? relTime / 3600 + " " + App.getInstance().getResources().getString(R.string.hour) + suffix
                : relTime < 2073600 ? relTime / 86400 + " " + App.getInstance().getResources().getString(R.string.day) + suffix
                : relTime / 2073600 + " " + App.getInstance().getResources().getString(R.string.month) + suffix;
    }

    /**
     * Under 30 seconds old shows the just-now label, under 86400 seconds shows the time only, and
     * anything older (or in the future by less than 30 seconds) follows the same rules by the sign
     * of age.
     */
    public static String formatTimeAgo(long time) {
        // Current server time, derived from the server/local clock pair taken at sync
        long nowSec = App.serverTime + (System.currentTimeMillis() / 1000) - App.localTime;
        long age = nowSec - time;

        return age < 30 ? App.getInstance().getResources().getString(R.string.label_just_now)
                : age < 86400 ? formatDateTime(time, false)
                : formatDateTime(time, true);
    }

    public static String formatDateTime(long time, boolean withDate) {

        // Converts a server-clock timestamp to a local-clock instant. With serverTime=1000,
        // localTime=900, nowSec=950 and time=1020, age is 1000+50-1020=30 and createAtDate is
        // (950-30)*1000=920000 ms, i.e. time minus the server/local offset of 100 seconds.
        long nowSec = System.currentTimeMillis() / 1000;
        // Age of the timestamp measured against the server clock
        long age = App.serverTime + (nowSec - App.localTime) - time;
        long createAtDate = (nowSec - age) * 1000;


        String language = App.getInstance().getLanguage();
        String date;

        // Persian language settings format through the Jalali calendar classes; every other
        // language uses Gregorian month/day/year with SimpleDateFormat in the default locale and
        // time zone.
        if (language.equals("fa")) {
            date = withDate
                    ? new JalaliDateFormat("y/m/d H:i").format(new JalaliDate(createAtDate))
                    : new JalaliDateFormat("H:i").format(new JalaliDate(createAtDate));

        } else {
            date = withDate
                    ? new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(createAtDate))
                    : new SimpleDateFormat("HH:mm").format(new Date(createAtDate));
        }

        return "" + date;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAndroidFcmRegId(String androidFcmRegId) {
        this.androidFcmRegId = androidFcmRegId;
    }

    public void setIosFcmRegId(String iosFcmRegId) {
        this.iosFcmRegId = iosFcmRegId;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public long getFromId() {
        return senderId;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * lastActivity comes from JSON key "c" in epoch seconds, so the result follows the
     * formatTimeAgo thresholds.
     */
    public String getTimeAgo() {
        return formatTimeAgo(lastActivity);
    }

    public int getNewMessagesCount() {
        return newMessagesCount;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public String getPhoto() {
        return photo;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getUserName() {
        return userName;
    }

    public long getLastMessageAt() {
        return lastMessageAt;
    }


    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public void setLastActivity(int lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setFromId(long senderId) {
        this.senderId = senderId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Field order here is the wire format read by the Parcel constructor; add new fields at the
     * same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recipientId);
        dest.writeLong(senderId);
        dest.writeLong(toUserId);
        dest.writeInt(status);
        dest.writeInt(messageCount);
        dest.writeInt(newMessagesCount);
        dest.writeInt(lastActivity);
        dest.writeInt(lastMessageAt);
        dest.writeString(userName);
        dest.writeString(displayName);
        dest.writeString(photo);
        dest.writeString(summary);
        dest.writeString(note);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeValue(blocked);
        dest.writeString(androidFcmRegId);
        dest.writeString(iosFcmRegId);
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }
}
