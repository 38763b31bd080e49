// Stands in for Firebase's FirebaseAuthInvalidCredentialsException (obfuscated i_2): a malformed
// phone number or a wrong SMS code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class i_2 extends FirebaseException {
    public i_2(String message) {
        super(message);
    }
}
