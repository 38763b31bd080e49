// Stands in for Firebase's FirebaseAuth, a sign-in service: signs in with a phone credential whose
// code the PhoneAuthProvider stand-in issued (b() = getCurrentUser, d() = signOut).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser b() {
        return currentUser;
    }

    public void d() {
        currentUser = null;
    }

    public Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        if (!PhoneAuthProvider.verify(credential)) {
            return new Task<>(null, new i_2("The SMS verification code is invalid."));
        }
        currentUser = new FirebaseUser();
        return new Task<>(currentUser, null);
    }
}
