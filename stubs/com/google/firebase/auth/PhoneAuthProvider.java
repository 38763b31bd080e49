// Stands in for Firebase's PhoneAuthProvider, a sign-in service, so no SMS is sent: for a number in
// the international form (+ and 10 to 14 digits) it issues a six-digit code, writes it to the log
// (tag PhoneAuthProvider) where the SMS would have gone, and FirebaseAuth checks it at sign-in.
// Other numbers fail as Firebase's do. Results come on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    /** verification id → the code issued for it. */
    private static final Map<String, String> issued = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout, unit and activity are ignored, and onVerificationCompleted is never called
     * here; Firebase calls it when the code is read automatically or the number is verified
     * instantly.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+[1-9][0-9]{9,13}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The format of the phone number is incorrect: " + phoneNumber));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        synchronized (issued) {
            issued.put(verificationId, code);
        }
        Log.i("PhoneAuthProvider", "SMS code for " + phoneNumber + ": " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** True when the credential's code is the one issued for its verification id; a code serves once. */
    static boolean verify(PhoneAuthCredential credential) {
        synchronized (issued) {
            String code = issued.get(credential.verificationId);
            return code != null && code.equals(credential.smsCode) && issued.remove(credential.verificationId) != null;
        }
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(com.google.firebase.FirebaseException e);
    }
}
