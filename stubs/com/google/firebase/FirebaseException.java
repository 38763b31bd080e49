// Stands in for com.google.firebase.FirebaseException: the failures of the Firebase stand-ins.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        // Unlike Firebase's, this constructor does not reject an empty message.
        super(message);
    }
}
