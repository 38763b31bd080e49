// Stand-in for androidx.fragment.app.c_2, the obfuscated name of DialogFragment (the dialogs override
// S1() and l0(); X1() takes the `m` manager). Everything comes from DialogFragment.
package androidx.fragment.app;

public class c_2 extends DialogFragment {
}
