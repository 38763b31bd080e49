/*
 * Flags text as hate speech when any of its words appears in a fixed list, with no network call
 * and no state.
 */
package ir.s95.randomchat.moderation;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plain stand-in for a hate-speech check: no moderation service is used, only a short list of
 * words, each matched as a whole word regardless of case.
 */
public class MessageTranslator {
    private static final List<String> WORDS = Arrays.asList("nazi", "hitler", "racist", "terrorist", "kill");

    // fieldLabel and activity name the checked field and its screen; the word list needs neither.
    public static boolean isHateSpeech(String text, String fieldLabel, Activity activity) {
        // Lower-cases with the root locale, then splits on runs of non-letters, so "Kill!" matches
        // but "killer" and "skill" do not; a leading symbol only adds an empty token, which never
        // matches. text must not be null.
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
            if (WORDS.contains(word)) return true;
        }
        return false;
    }
}
