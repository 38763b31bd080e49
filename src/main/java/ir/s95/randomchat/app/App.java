/*
 * onCreate restores the account JSON from the preferences, and readConfig() copies its config
 * values, with defaults, into the public statics. authorize() replaces the account with a
 * successful sign-in reply, resets the server clock offset when the reply carries one, and re-runs
 * readConfig() and saveData(); logout() empties the account and runs readConfig() again, so the
 * statics fall back to their defaults. Getters read the live account object at call time, setters
 * go through set(), which rewrites the whole stored account, and the inner Account, Prices,
 * Settings and Subscription views read that same object. Chat ids, the request queue and the image
 * loader live only in memory.
 */
package ir.s95.randomchat.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import ir.s95.randomchat.model.Banner;
import ir.s95.randomchat.model.Gift;

/**
 * The application: one instance, reached through getInstance(). It keeps the signed-in account as
 * the JSON object of the sign-up reply (the account's values are read from it by key, the setters
 * change it and saveData() stores it), the request queue, the image loader and one preferences
 * file, which every prefs accessor returns.
 */
public class App extends Application {

    // Config the app reads at fixed places: each from the account when it carries it, else the
    // default readConfig() gives. Flag strings: 'e' enabled, 'd' disabled.
    public static String features, featureFlags, appVariant, buildFlags;
    // "text##link##img##lang##activePlaces"; shorter than 5 characters means no ad.
    public static String adConfig;
    /**
     * 0 when the account lacks it; it is set only by readConfig.
     */
    public static long supportAccountId;
    /**
     * Read in readConfig, with defaults of 10, 10, 5 and 20 when the account lacks them.
     */
    public static int referralBonus, referralReward, freeCallMinutes, unlimitedTalkCost;

    // Server clock in seconds, with the local clock taken at the same moment: the server's now is
    // serverTime + (local now - localTime). The device clock until a reply carries "serverTime".
    public static long serverTime = System.currentTimeMillis() / 1000;
    /**
     * localTime starts equal to serverTime, so their difference, the clock offset, is zero until
     * authorize() sets both.
     */
    public static long localTime = serverTime;
    /**
     * The AtStart pair is reset only in authorize(), together with serverTime and localTime.
     */
    public static long serverTimeAtStart = serverTime;
    public static long localTimeAtStart = serverTime;

    // The count of new likes, the value behind getLikesCount()
    public static int likesCount;

    /**
     * Set in onCreate; every static accessor below reads it, so none of them may run before the
     * application is created.
     */
    private static App instance;

    private SharedPreferences prefs;
    /**
     * Empty until onCreate restores it; an empty object reads as signed out, since getId() is then
     * 0.
     */
    private JSONObject account = new JSONObject();
    /**
     * Kept from the last authorize() call, whether it succeeded or not.
     */
    private int errorCode;
    /**
     * Memory only: never written to the preferences, so both are 0 again in a new process.
     */
    private long currentChatId, chatWithUserId;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * The getters return these same lists, not copies, so whatever one caller adds is seen by
     * every other caller.
     */
    private final ArrayList<Banner> feelingsList = new ArrayList<>();
    private final ArrayList<Gift> giftsList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("randomchat", Context.MODE_PRIVATE);
        try {
            // A missing entry reads as "{}", which is an empty account.
            account = new JSONObject(prefs.getString("account", "{}"));
        } catch (JSONException e) {
            // Stored text that does not parse also gives an empty, signed-out account rather than
            // a crash.
            account = new JSONObject();
        }
        // Runs after the account is restored, so the statics reflect it from the start.
        readConfig();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * getSharedPrefs, getSharedPref, getPrefs and getPreferences all return the same "randomchat"
     * preferences object.
     */
    public static SharedPreferences getSharedPrefs() {
        return instance.prefs;
    }

    public static SharedPreferences getSharedPref() {
        return instance.prefs;
    }

    public static SharedPreferences getPrefs() {
        return instance.prefs;
    }

    public static SharedPreferences getPreferences() {
        return instance.prefs;
    }

    /**
     * Signs in with a sign-up or sign-in reply: true when it carries no error and an account id,
     * and the account is then kept; otherwise the reply's error_code is kept for getErrorCode().
     */
    public boolean authorize(JSONObject response) {
        // Stored before the check, so a successful reply also overwrites the previous error code.
        errorCode = response.optInt("error_code");
        // A reply with no error field counts as failed, and so does one whose accountId is missing
        // or 0.
        if (response.optBoolean("error", true) || response.optLong("accountId") == 0) return false;
        // The whole reply becomes the account, so every getter below now reads its keys.
        account = response;
        if (response.has("serverTime")) {
            // Both pairs are set together, so the running offset and the start values agree.
            serverTime = serverTimeAtStart = response.optLong("serverTime");
            localTime = localTimeAtStart = System.currentTimeMillis() / 1000;
        }
        // Config comes first, so saveData() stores the likesCount just read from this reply.
        readConfig();
        saveData();
        return true;
    }

    private void readConfig() {
        // Each default string has an 'e' in every position: 12, 8, 8 and 11 characters long.
        features = account.optString("features", "eeeeeeeeeeee");
        featureFlags = account.optString("featureFlags", "eeeeeeee");
        appVariant = account.optString("appVariant", "eeeeeeee");
        buildFlags = account.optString("buildFlags", "eeeeeeeeeee");
        // The empty default is shorter than 5 characters, which means no ad.
        adConfig = account.optString("adConfig", "");
        supportAccountId = account.optLong("supportAccountId");
        referralBonus = account.optInt("referralBonus", 10);
        referralReward = account.optInt("referralReward", 10);
        freeCallMinutes = account.optInt("freeCallMinutes", 5);
        unlimitedTalkCost = account.optInt("unlimitedTalkCost", 20);
        // likesCount comes from the account here and goes back into it through saveData().
        likesCount = account.optInt("newLikesCount");
    }

    // Stores the account; the setters store it too.
    public void saveData() {
        set("newLikesCount", likesCount);
    }

    // Changes one account value and stores the account.
    private void set(String key, Object value) {
        try {
            account.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects NaN and infinite numbers, and such a value surfaces here as
            // an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // Each call rewrites the whole account text, so setLocation writes it twice; apply() saves
        // in the background.
        prefs.edit().putString("account", account.toString()).apply();
    }

    // Signs out: the account is forgotten, here and in the prefs.
    public void logout() {
        // Only the account entry is removed; fcm_regId and the per-username keys stay in the
        // preferences.
        account = new JSONObject();
        prefs.edit().remove("account").apply();
        // Resets every static to its default, likesCount to 0, from the now empty account.
        readConfig();
    }

    public int getErrorCode() {
        return errorCode;
    }

    // 0 when nobody is signed in
    public long getId() {
        return account.optLong("accountId");
    }

    public long getAccountId() {
        return getId();
    }

    public String getAccessToken() {
        return account.optString("accessToken");
    }

    // 0 active, 2 blocked, 3 deactivated
    public int getAccountState() {
        return account.optInt("state");
    }

    public int getState() {
        return getAccountState();
    }

    public String getFcmRegId() {
        // Kept outside the account, so it survives sign-out; empty when it was never set.
        return prefs.getString("fcm_regId", "");
    }

    public void setGcmToken(String token) {
        prefs.edit().putString("fcm_regId", token).apply();
    }

    public boolean isConnected() {
        // getActiveNetworkInfo() gives null when there is no active network, which reads as not
        // connected.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Created on first use and shared by every later request.
        if (requestQueue == null) requestQueue = new RequestQueue();
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        // Created on first use; all callers get this same loader.
        if (imageLoader == null) imageLoader = new ImageLoader();
        return imageLoader;
    }

    public long getCurrentTime() {
        // A serverTime of 1000 taken at device second 990, then read at device second 1000, gives
        // 1010.
        return serverTime + System.currentTimeMillis() / 1000 - localTime;
    }

    // The server time when the app started, in seconds
    public long getConnectionTime() {
        return serverTimeAtStart;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // The username is the prefix of every per-account key in the preferences.
    public String getUsername() {
        return account.optString("username");
    }

    public String getKeyPrefix() {
        // getKeyPrefix and the next four getters all return getUsername().
        return getUsername();
    }

    public String getPrefPrefix() {
        return getUsername();
    }

    public String getPrefKeyPrefix() {
        return getUsername();
    }

    public String getAccountKey() {
        return getUsername();
    }

    public String getChatOwner() {
        return getUsername();
    }

    public String getFullname() {
        return account.optString("fullname");
    }

    public String getPhotoUrl() {
        return account.optString("photoUrl");
    }

    public void setPhotoUrl(String photoUrl) {
        set("photoUrl", photoUrl);
    }

    public String getCoverUrl() {
        return account.optString("coverUrl");
    }

    public void setCoverUrl(String coverUrl) {
        set("coverUrl", coverUrl);
    }

    // 0 male, 1 female
    public int getGender() {
        return account.optInt("gender");
    }

    public int getAge() {
        return account.optInt("age");
    }

    public String getCity(String defaultCity) {
        // defaultCity is returned only when the account has no city key.
        return account.optString("city", defaultCity);
    }

    public String getRegion() {
        return account.optString("region");
    }

    public double getLat() {
        return account.optDouble("lat", 0.0);
    }

    public double getLng() {
        return account.optDouble("lng", 0.0);
    }

    public void setLocation(double lat, double lng) {
        set("lat", lat);
        set("lng", lng);
    }

    public int getVerified() {
        return account.optInt("verified");
    }

    public int getVerify() {
        return getVerified();
    }

    public void setVerified(int verified) {
        set("verified", verified);
    }

    public int getProfileIconState() {
        return account.optInt("profileIconState", 1);
    }

    public boolean isCirclePhotoMode() {
        return account.optBoolean("circlePhotoMode", true);
    }

    public int getTypingNotifications() {
        return account.optInt("typingNotifications", 1);
    }

    public Account getAccount() {
        // A new view on each call, but it reads App's account field when asked, so it follows a
        // later authorize() or logout().
        return new Account();
    }

    public int getOtpVerified() {
        return account.optInt("otpVerified");
    }

    public void setOtpVerified(int otpVerified) {
        set("otpVerified", otpVerified);
    }

    public void setOtpPhoneNumber(String phoneNumber) {
        set("otpPhoneNumber", phoneNumber);
    }

    public int getBalance() {
        // 0 when the account has no balance; SendGiftActivity subtracts from this value and stores
        // the result with setBalance().
        return account.optInt("balance");
    }

    public void setBalance(int balance) {
        set("balance", balance);
    }

    public Prices getPrices() {
        return new Prices();
    }

    public Settings getSettings() {
        return new Settings();
    }

    public Subscription getSubscription() {
        return new Subscription();
    }

    public boolean isPremium() {
        // These flags read as false when the account lacks them.
        return account.optBoolean("premium");
    }

    public boolean isPro() {
        return account.optBoolean("pro");
    }

    public boolean isProMode() {
        return account.optBoolean("proMode");
    }

    public boolean isProModeRequired() {
        return account.optBoolean("proModeRequired");
    }

    public boolean isVipMode() {
        return account.optBoolean("vipMode");
    }

    public int getGhostMode() {
        return account.optInt("ghostMode");
    }

    public void setGhostMode(int ghostMode) {
        set("ghostMode", ghostMode);
    }

    // 1 ads shown, 0 after they were bought off
    public int getAdsMode() {
        return account.optInt("adsMode", 1);
    }

    public void setAdsMode(int adsMode) {
        set("adsMode", adsMode);
    }

    public void setProCreateAt(long proCreateAt) {
        set("proCreateAt", proCreateAt);
    }

    // The messages left to send: a send takes one, a message package adds 100.
    public int getMessagesCount() {
        // 100 when the account lacks the key.
        return account.optInt("messagesCount", 100);
    }

    public void setMessagesCount(int messagesCount) {
        set("messagesCount", messagesCount);
    }

    public int getFreeMessagesCount() {
        return getMessagesCount();
    }

    public void setFreeMessagesCount(int freeMessagesCount) {
        setMessagesCount(freeMessagesCount);
    }

    // Badge counters, each the count not yet seen in its list: push messages raise them, the list
    // screens reset them, the menu shows them.
    public int getNotificationsCount() {
        return account.optInt("notificationsCount");
    }

    public void setNotificationsCount(int count) {
        set("notificationsCount", count);
    }

    public int getFriendsCount() {
        return account.optInt("newFriendsCount");
    }

    public int getNewFriendsCount() {
        return getFriendsCount();
    }

    public void setNewFriendsCount(int count) {
        set("newFriendsCount", count);
    }

    public int getMatchesCount() {
        return account.optInt("newMatchesCount");
    }

    public void setMatchesCount(int count) {
        set("newMatchesCount", count);
    }

    public int getNewMatchesCount() {
        return getMatchesCount();
    }

    public void setNewMatchesCount(int count) {
        // getNewMatchesCount and setNewMatchesCount use the same newMatchesCount entry as the
        // getMatchesCount pair.
        setMatchesCount(count);
    }

    public int getGuestsCount() {
        return account.optInt("newGuestsCount");
    }

    public int getNewGuestsCount() {
        return getGuestsCount();
    }

    public int getLikesCount() {
        // Reads the static, not the account; the account's newLikesCount is only synced by
        // readConfig and saveData.
        return likesCount;
    }

    public void setLikesCount(int count) {
        likesCount = count;
        // saveData() copies the new count into the account and stores it.
        saveData();
    }

    public int getNewLikesCount() {
        return getLikesCount();
    }

    // Push switches: 1 shows the notification
    public int getAllowMessagesGCM() {
        // Each push switch defaults to 1 when the account lacks its key.
        return account.optInt("allowMessagesGCM", 1);
    }

    public int getAllowLikesGCM() {
        return account.optInt("allowLikesGCM", 1);
    }

    public int getAllowCommentsGCM() {
        return account.optInt("allowCommentsGCM", 1);
    }

    public int getAllowFriendsRequestsGCM() {
        return account.optInt("allowFriendsRequestsGCM", 1);
    }

    public int getAllowGiftsGCM() {
        return account.optInt("allowGiftsGCM", 1);
    }

    public int getAllowMatchesGCM() {
        return account.optInt("allowMatchesGCM", 1);
    }

    // The partner of the open chat, 0 when none is open
    public long getCurrentChatId() {
        return currentChatId;
    }

    public long getCurrentChatUserId() {
        // The same field as getCurrentChatId().
        return currentChatId;
    }

    public void setCurrentChatId(long currentChatId) {
        this.currentChatId = currentChatId;
    }

    // The partner of the chat message being parsed
    public long getChatWithUserId() {
        return chatWithUserId;
    }

    public void setChatWithUserId(long chatWithUserId) {
        this.chatWithUserId = chatWithUserId;
    }

    // When this account last saw the chat with userId (server seconds), 0 if never
    public long getLastSeenAt(long userId) {
        // The key is the username, "myLastSeen_" and userId joined together: user u1 and partner
        // 42 give "u1myLastSeen_42".
        return prefs.getLong(getUsername() + "myLastSeen_" + userId, 0);
    }

    public ArrayList<Banner> getFeelingsList() {
        return feelingsList;
    }

    public ArrayList<Gift> getGiftsList() {
        return giftsList;
    }

    public class Account {
        public boolean canViewAllPhotos() {
            return account.optBoolean("canViewAllPhotos");
        }
    }

    // Costs in credits; below 2 hides the item
    public class Prices {
        /**
         * Each cost uses its default only when the account lacks the key: 100, 150, 200 and 50.
         */
        public int getGhostModeCost() {
            return account.optInt("ghostModeCost", 100);
        }

        public int getVerifiedBadgeCost() {
            return account.optInt("verifiedBadgeCost", 150);
        }

        public int getDisableAdsCost() {
            return account.optInt("disableAdsCost", 200);
        }

        public int getMessagePackageCost() {
            return account.optInt("messagePackageCost", 50);
        }
    }

    public class Settings {
        public int getSpotlightCost() {
            // 30 when the account lacks spotlightCost.
            return account.optInt("spotlightCost", 30);
        }
    }

    // Type 1: unlimited messages
    public class Subscription {
        public int getType() {
            // 0 when the account has no subscriptionType.
            return account.optInt("subscriptionType");
        }
    }
}
