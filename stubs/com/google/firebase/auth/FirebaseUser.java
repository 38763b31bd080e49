// Stands in for Firebase's FirebaseUser: the signed-in user's ID token, a random string (the
// backend stand-in can't check Firebase tokens and takes any that isn't empty); a fresh one needs the
// network.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseUser {
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh && FirebaseAuth.offline()) return new Task<>(null, new FirebaseException("A network error has occurred."));
        // A new token on every call, unlike Firebase, which reuses its cached one unless forced.
        return new Task<>(new GetTokenResult(UUID.randomUUID().toString()), null);
    }
}
