// Stands in for Firebase's FirebaseTooManyRequestsException (c.d.d = com.google.firebase): the SMS
// quota, which the phone-auth stand-in never runs out of.
package c.d.d;

import com.google.firebase.FirebaseException;

public class i_2 extends FirebaseException {
    public i_2(String message) {
        super(message);
    }
}
