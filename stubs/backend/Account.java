// Stands in for the server's account record (part of the backend stand-in): the fields the app's
// sign-up reply and profile records carry, kept in memory.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one account's fields in memory, with defaults set at creation: language en, ads mode 1,
 * the free-message allowance from Chats, and creation and last-authorize times from Backend.now().
 * toJson flattens them into an ok reply and adds the Credits price table and Social's counters.
 * online() counts an account as online if it was seen within the last five minutes.
 */
public class Account {
    static final String PHOTO_URL = "https://api.example/randomchat/photo/";

    final long id;
    final String accessToken;
    String username, fullname, password, email, phone, androidId, fcmRegId, language = "en";
    String photo = "", cover = "", city = "", region = "", otpPhone = "";
    int gender, age, state, verified, otpVerified, ghostMode, adsMode = 1, feeling;
    int balance, freeMessages = Chats.FREE_MESSAGES;
    boolean pro, premium;
    long proCreateAt, referrer, createAt = Backend.now(), lastAuthorize = createAt;
    double lat, lng;
    /** Profile attributes saved from the profile screen's dialogs (name → chosen index). */
    final Map<String, Integer> attributes = new HashMap<>();
    /** Read by the video call: the app version the account searched with. */
    int appVCode;

    Account(long id, String accessToken) {
        this.id = id;
        this.accessToken = accessToken;
    }

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getBalance() {
        return balance;
    }

    public int getState() {
        return state;
    }

    String photoUrl() {
        return photo.length() > 4 ? PHOTO_URL + photo : "";
    }

    boolean online() {
        return Backend.now() - lastAuthorize < 5 * 60;
    }

    /** The account object of the sign-up / sign-in reply (contract §2): flat keys named as App's getters. */
    JSONObject toJson(Backend backend) throws JSONException {
        JSONObject json = Backend.ok()
                .put("accountId", id).put("accessToken", accessToken).put("state", state)
                .put("username", username).put("fullname", fullname).put("email", email).put("phone", phone)
                .put("photoUrl", photoUrl()).put("coverUrl", cover.length() > 4 ? PHOTO_URL + cover : "")
                .put("gender", gender).put("age", age).put("city", city).put("region", region)
                .put("lat", lat).put("lng", lng).put("language", language)
                .put("verified", verified).put("otpVerified", otpVerified).put("otpPhoneNumber", otpPhone)
                .put("balance", balance).put("ghostMode", ghostMode).put("adsMode", adsMode)
                .put("pro", pro).put("proMode", pro).put("proCreateAt", proCreateAt).put("premium", premium)
                .put("vipMode", pro).put("proModeRequired", false).put("subscriptionType", 0)
                .put("messagesCount", freeMessages).put("freeMessagesCount", freeMessages)
                .put("feeling", feeling).put("profileIconState", 1).put("typingNotifications", 1)
                .put("canViewAllPhotos", false).put("connectionTime", lastAuthorize).put("serverTime", Backend.now())
                .put("allowMessagesGCM", 1).put("allowLikesGCM", 1).put("allowCommentsGCM", 1)
                .put("allowFriendsRequestsGCM", 1).put("allowGiftsGCM", 1).put("allowMatchesGCM", 1);
        for (Map.Entry<String, Integer> price : Credits.PRICES.entrySet()) json.put(price.getKey(), price.getValue());
        backend.social.counters(this, json);
        return json.put("referralBonus", 0).put("referralReward", 0).put("freeCallMinutes", VideoCalls.FREE_MINUTES)
                .put("supportAccountId", 0).put("adConfig", "")
                .put("features", "eeeeeeeeeeee").put("featureFlags", "eeeeeeee").put("appVariant", "eeeeeeee")
                .put("buildFlags", "eeeeeeeeeee");
    }
}
