// Stands in for the server's account methods (part of the backend stand-in): sign-up and the
// checks while typing, sign-in, the profile photo, phone verification, password, deactivation.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Registers the account methods with Backend in the constructor: checkUsername, checkPhone,
 * signUp, signIn and signInByFacebook are open, and the rest need a signed-in caller. Accounts
 * live in backend.accounts and are found by linear scans, which compare usernames
 * case-insensitively and match a phone against both the stored and the OTP-verified number. signUp
 * checks the client id, the hash and the field lengths, and refuses a username, email, phone or
 * device that is already taken. It then stores a new account with a random hex token. State 3
 * marks a deactivated account, which both signIn and the dispatcher refuse.
 */
class Accounts {
    private final Backend backend;

    Accounts(Backend backend) {
        this.backend = backend;
        backend.onOpen("app.checkUsername", c -> byUsername(c.str("username")) != null ? Backend.error(300) : Backend.ok());
        // The form sends the typed phone here, but sign-up sends it without its first char.
        backend.onOpen("app.checkPhone", c -> byPhone(signUpPhone(c.str("phone"))) != null ? Backend.error(303) : Backend.ok());
        backend.onOpen("account.signUp", this::signUp);
        backend.onOpen("account.signIn", this::signIn);
        backend.onOpen("account.signInByFacebook", c -> Backend.error(1).put("error_description", "No account is bound to this Facebook id"));
        backend.on("account.authorize", c -> c.me.toJson(backend));
        backend.on("profile.uploadImg", this::uploadPhoto);
        backend.on("account.otp", this::otp);
        backend.on("account.setPassword", this::setPassword);
        backend.on("account.deactivate", this::deactivate);
    }

    static String signUpPhone(String phone) {
        return phone.length() > 3 ? phone.substring(1) : phone;
    }

    Account byUsername(String username) {
        for (Account account : backend.accounts.values()) {
            if (account.username.equalsIgnoreCase(username)) return account;
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : backend.accounts.values()) {
            if (phone.length() > 0 && (phone.equals(account.phone) || phone.equals(account.otpPhone))) return account;
        }
        return null;
    }

    private JSONObject signUp(Backend.Call c) throws JSONException {
        String username = c.str("username"), email = c.str("email"), androidId = c.str("android_id");
        if (!c.str("clientId").equals("YOUR_CLIENT_ID")) return Backend.error(19100);
        if (c.str("hash").isEmpty()) return Backend.error(19101);
        if (username.length() < 5 || c.str("fullname").length() < 2 || c.str("password").length() < 8) {
            return Backend.error(1).put("error_description", "Fill in the username, name and password");
        }
        if (byUsername(username) != null) return Backend.error(300);
        for (Account account : backend.accounts.values()) {
            if (email.length() > 0 && email.equalsIgnoreCase(account.email)) return Backend.error(301);
        }
        if (byPhone(c.str("phone")) != null) return Backend.error(303);
        for (Account account : backend.accounts.values()) {
            // One account per device: the device's earlier account, and when a new one is allowed.
            if (androidId.length() > 2 && androidId.equals(account.androidId) && account.state == 0) {
                return Backend.error(500).put("previus", account.username).put("possibleRecreate", account.createAt + 24 * 3600);
            }
        }
        Account account = new Account(backend.newId(), UUID.randomUUID().toString().replace("-", ""));
        account.username = username;
        account.fullname = c.str("fullname");
        account.password = c.str("password");
        account.email = email;
        account.phone = c.str("phone");
        account.androidId = androidId;
        account.fcmRegId = c.str("fcm_regId");
        account.language = c.str("language").isEmpty() ? "en" : c.str("language");
        account.gender = c.num("sex");
        account.age = c.num("age");
        account.attributes.put("sexOrientation", c.num("sex_orientation"));
        if (backend.accounts.containsKey(c.lng("referrer"))) account.referrer = c.lng("referrer");
        backend.accounts.put(account.id, account);
        return account.toJson(backend);
    }

    /** Sign-in by username and password; a deactivated or blocked account is refused. */
    private JSONObject signIn(Backend.Call c) throws JSONException {
        Account account = byUsername(c.str("username"));
        if (account == null || !account.password.equals(c.str("password"))) {
            return Backend.error(1).put("error_description", "Wrong username or password");
        }
        if (account.state != 0) return Backend.error(account.state == 3 ? 3 : 2).put("state", account.state);
        if (!c.str("fcm_regId").isEmpty()) account.fcmRegId = c.str("fcm_regId");
        account.lastAuthorize = Backend.now();
        return account.toJson(backend);
    }

    private JSONObject uploadPhoto(Backend.Call c) throws JSONException {
        byte[] data = c.files.get("uploaded_file");
        if (data == null || data.length == 0) return Backend.error(1);
        String name = backend.saveFile(data, ".jpg");
        if (c.num("imgType") == 1) c.me.cover = name;
        else c.me.photo = name;
        return Backend.ok().put("lowPhotoUrl", name).put("normalPhotoUrl", name).put("originPhotoUrl", name);
    }

    /** The Firebase token can't be checked here: any non-empty token verifies the number. */
    private JSONObject otp(Backend.Call c) throws JSONException {
        String phone = c.str("phoneNumber");
        if (c.str("token").isEmpty() || phone.length() < 11) return Backend.error(1);
        Account owner = byPhone(phone) != null ? byPhone(phone) : byPhone(signUpPhone(phone));
        if (owner != null && owner != c.me) return Backend.error(507);
        c.me.otpVerified = 1;
        c.me.otpPhone = phone;
        return Backend.ok().put("verified", true);
    }

    private JSONObject setPassword(Backend.Call c) throws JSONException {
        if (!c.me.password.equals(c.str("currentPassword")) || c.str("newPassword").length() < 8) return Backend.error(1);
        c.me.password = c.str("newPassword");
        return Backend.ok();
    }

    /** Deactivation needs the password; the account then can't sign in, and its token stops working. */
    private JSONObject deactivate(Backend.Call c) throws JSONException {
        if (!c.me.password.equals(c.str("password"))) return Backend.error(1);
        c.me.state = 3;
        return Backend.ok();
    }
}
