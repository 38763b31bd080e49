// Stands in for Firebase's FirebaseTooManyRequestsException: the SMS quota, which the phone-auth
// stand-in never runs out of.
package com.google.firebase;

import com.google.firebase.FirebaseException;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
