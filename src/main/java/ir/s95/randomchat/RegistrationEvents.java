/*
 * Holds a static sign-up hook whose body is empty.
 */
package ir.s95.randomchat;

/**
 * Sign-up event hook. No analytics service is used here, so the event goes nowhere.
 */
public class RegistrationEvents {

    /**
     * Calling this has no effect.
     */
    public static void onSignUp() {
    }
}
