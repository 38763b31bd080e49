/*
 * convert returns text unchanged, whatever the activity; a null text comes back null.
 */
package ir.s95.randomchat.H;

import android.app.Activity;

/**
 * Plain stand-in: no translation service is used here, so a video-chat message comes back as it
 * was received.
 */
public class MessageTranslator {

    public static String convert(String text, Activity activity) {
        return text;
    }
}
