package ir.s95.randomchat.menu;

/**
 * Shared Boolean constants; defaultFalse and defaultTrue alias falseValue and trueValue for
 * implementing classes.
 */
public interface Constants {
    Boolean trueValue = true;
    Boolean falseValue = false;

    Boolean defaultFalse = falseValue;
    Boolean defaultTrue = trueValue;
}
