/*
 * Builds one chat message from a JSON record and carries it between Android components as a
 * Parcelable. The JSON constructor renames long keys to short ones, reads the ids, sender details
 * and time, and records the chat partner in the shared App instance. It then hands the body to
 * parseMessage. parseMessage relies on that partner id: it reads the stored history for the owner
 * and partner from preferences and, if it finds the replied-to record there, keeps it as the reply
 * object. writeToParcel and the Parcel constructor must keep the same field order.
 */
package ir.s95.randomchat.model;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import ir.s95.randomchat.DialogsFragment;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends Application implements Constants, Parcelable {
    private String message;
    private long fromUserId;
    private long toUserId;
    private String fromUserFullname;
    private String fromUserUsername;
    private String photoUrl;
    private long createdAt;
    private int type;
    private int fromUserState;
    private int listId;
    private String date;
    private int fromUserVerify;
    private long unused;
    private long timestamp = 0;
    private String extra2;
    private String msgImgUrl = "";
    private String stickerImgUrl = "";
    private long stickerId;
    /**
     * Stays null unless parseMessage finds the replied-to record in the stored chat history.
     */
    private JSONObject replayed = null;

    /**
     * A missing key or unparsable number throws into the catch below, which drops the error and
     * leaves this object filled only up to the failing step.
     */
    public ChatMessage(JSONObject object) {
        try {
            // Map the long key names to the short ones used by the stored format
            object = new JSONObject(object.toString()
                    .replace("fromUserUsername", "u")
                    .replace("fromUserFullname", "n")
                    .replace("fromUserPhotoUrl", "p")
            );
            // The "s" key is optional; without it timestamp stays 0.
            if (object.has("s"))
                this.setTimestamp(object.getLong("s"));
            this.fromUserId = Long.parseLong(object.getString("f"));
            this.toUserId = Long.parseLong(object.getString("t"));
            long createdAt = Long.parseLong(object.getString("c"));
            String extra = "";
            // The partner is whichever side is not the current user: with own id 7, a message from
            // 7 to 9 gives 9, and one from 9 to 7 also gives 9. This must run before parseMessage,
            // which reads the partner id back from App.
            long chatUserId = (this.fromUserId == App.getInstance().getId()) ? this.toUserId : this.fromUserId;
            App.getInstance().setChatWithUserId(chatUserId);
            this.setFromUserUsername(object.getString("u"));
            this.setFromUserFullname(object.getString("n"));
            // A photo name of four characters or fewer becomes an empty URL; a longer name is
            // appended to the fixed photo base address.
            this.setPhotoUrl(object.getString("p").length() > 4 ? "https://photos.example/randomchat/photo/" + object.getString("p") : "");
            this.setCreatedAt(createdAt);
            // Optional "g" text is passed as extra and may be appended to the body.
            if (object.has("g")) {
                extra = object.getString("g");
            }
            this.parseMessage(object.getString("m"), extra);
        } catch (Throwable t) {
        }
    }

    public void parseMessage(String msg, String extra) {
        try {
            JSONObject msgObj = DialogsFragment.parseMessage(msg);

            this.message = msgObj.get("message").toString();
            // Extra is appended on its own line only when non-empty and different from msg, so
            // "hi" with extra "ok" gives "hi\nok".
            if (null != extra && extra.length() > 0 && !extra.equals(msg))
                this.message += "\n" + extra;
            this.msgImgUrl = msgObj.get("msgImgUrl").toString();
            this.stickerImgUrl = msgObj.get("stickerImgUrl").toString();
            // The sticker id is parsed as an int, so a value outside int range throws
            // NumberFormatException, which the general catch below prints.
            this.stickerId = Integer.parseInt(msgObj.get("stickerId").toString());

            long chatWithUserId = App.getInstance().getChatWithUserId();
            // With owner "5" and partner 9 the key is "5_chat_with_9"; an absent key gives an
            // empty history, so no reply is found.
            String chatFileName = App.getInstance().getChatOwner() + "_chat_with_" + chatWithUserId;
            String storedChat = App.getPreferences().getString(chatFileName, "");

            // Look up the replied-to message in the stored chat history
            String startString = "{\"c\":\"" + msgObj.getLong("replayedCreateAt") + "\"";
            // This match only works if stored records begin with the "c" key and end with the "f"
            // key: replayedCreateAt 100 and replayedId 7 give the markers {"c":"100" and
            // ","f":"7"}. If either reply key is missing, getLong throws JSONException, caught
            // silently below. Because the body fields are already set by then, only the reply
            // lookup is lost.
            String endString = "\",\"f\":\"" + msgObj.getLong("replayedId") + "\"}";

            String record = DialogsFragment.extractBetween(storedChat, startString, endString);

            // extractBetween signals a missing marker with these two sentinel strings rather than
            // null.
            if (!record.equals("not_found_start") && !record.equals("not_found_end")) {
                // The extraction drops the markers, so they are put back to rebuild a full JSON
                // object.
                record = startString + record + endString;
                this.replayed = new JSONObject(record);

                // The stored "m" is the raw body; it is replaced by its parsed text, and the image
                // and sticker fields are added alongside it.
                msgObj = DialogsFragment.parseMessage(this.replayed.getString("m"));
                this.replayed.put("m", msgObj.get("message").toString());
                this.replayed.put("msgImgUrl", msgObj.get("msgImgUrl").toString());
                this.replayed.put("stickerImgUrl", msgObj.get("stickerImgUrl").toString());
                this.replayed.put("stickerId", msgObj.get("stickerId").toString());
            }

        } catch (JSONException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setFromUserFullname(String fromUserFullname) {
        this.fromUserFullname = fromUserFullname;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setFromUserUsername(String fromUserUsername) {
        this.fromUserUsername = fromUserUsername;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public ChatMessage() {
    }

    public String getFromUserFullname() {
        return fromUserFullname;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public String getFromUserUsername() {
        return fromUserUsername;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getMsgImgUrl() {
        return this.msgImgUrl;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getReplayed() {
        return replayed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStickerId() {
        return stickerId;
    }

    public String getStickerImgUrl() {
        return stickerImgUrl;
    }

    public String getCreatedAtText() {
        return Conversation.formatTimeAgo(this.createdAt);
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserState(int fromUserState) {
        this.fromUserState = fromUserState;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads these back in exactly this order and with these types;
        // changing one side without the other misreads every later field. toUserId, timestamp and
        // replayed are not written, so a parcelled copy has them at 0, 0 and null.
        parcel.writeLong(this.fromUserId);
        parcel.writeLong(this.stickerId);
        parcel.writeInt(this.type);
        parcel.writeInt(this.fromUserState);
        parcel.writeInt(this.listId);
        parcel.writeLong(this.createdAt);
        parcel.writeInt(this.fromUserVerify);
        parcel.writeLong(this.unused);
        parcel.writeString(this.fromUserUsername);
        parcel.writeString(this.fromUserFullname);
        parcel.writeString(this.photoUrl);
        parcel.writeString(this.message);
        parcel.writeString(this.msgImgUrl);
        parcel.writeString(this.date);

        parcel.writeString(this.extra2);
        parcel.writeString(this.stickerImgUrl);
    }


    protected ChatMessage(Parcel in) {
        this.fromUserId = in.readLong();
        this.stickerId = in.readLong();
        this.type = in.readInt();
        this.fromUserState = in.readInt();
        this.listId = in.readInt();
        this.createdAt = in.readLong();
        this.fromUserVerify = in.readInt();
        this.unused = in.readLong();
        this.fromUserUsername = in.readString();
        this.fromUserFullname = in.readString();
        this.photoUrl = in.readString();
        this.message = in.readString();
        this.msgImgUrl = in.readString();
        this.date = in.readString();
        this.extra2 = in.readString();
        this.stickerImgUrl = in.readString();
    }

    public void setFromUserVerify(int fromUserVerify) {
        this.fromUserVerify = fromUserVerify;
    }

    // The names ChatFragment and ChatItemAdapter call, each on the member above that keeps it
    public long getCreateAt() { return getCreatedAt(); }
    public void setCreateAt(long createAt) { setCreatedAt(createAt); }
    public JSONObject getReply() { return getReplayed(); }
    public JSONObject getReplyData() { return getReplayed(); }
    public String getImgUrl() { return getMsgImgUrl(); }
    public String getTimeAgo() { return getCreatedAtText(); }
    public void setMessage(String msg, String extra) { parseMessage(msg, extra); }
    public void setSeenAt(long seenAt) { setTimestamp(seenAt); }
    public void setFromUserPhotoUrl(String photoUrl) { setPhotoUrl(photoUrl); }
    // The seen tick compares this with the partner's lastSeen: 0 pending, 1 sent, else when sent
    public long getId() { return getTimestamp(); }
    /**
     * The int id is widened into timestamp, the same field that the "s" key and setSeenAt set, so
     * whichever runs last decides what getId returns.
     */
    public void setId(int id) { setTimestamp(id); }
    public String getDate() { return date; }
}
