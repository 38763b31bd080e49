// Stands in for Firebase's FirebaseAuth, a sign-in service: signs in with a phone credential whose
// code the PhoneAuthProvider stand-in issued. With no network, it fails as Firebase does (a network
// FirebaseException).
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * The outcome is decided before this returns, with no server call, where Firebase completes
     * the task later after asking its server.
     */
    public Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        if (offline()) return new Task<>(null, new FirebaseException("A network error has occurred."));
        if (!PhoneAuthProvider.verify(credential)) {
            return new Task<>(null, new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
        }
        currentUser = new FirebaseUser();
        return new Task<>(currentUser, null);
    }

    /** Whether the device has no connected network. */
    static boolean offline() {
        NetworkInfo info = ((ConnectivityManager) ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
