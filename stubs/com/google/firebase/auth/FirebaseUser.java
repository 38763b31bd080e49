// Stands in for Firebase's FirebaseUser: the signed-in user's ID token, a random string (the
// backend stand-in can't check Firebase tokens and takes any that isn't empty).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return new Task<>(new GetTokenResult(UUID.randomUUID().toString()), null);
    }
}
