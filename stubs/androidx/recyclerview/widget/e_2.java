// Stand-in for androidx.recyclerview.widget.DefaultItemAnimator under its obfuscated name e_2.
package androidx.recyclerview.widget;

public class e_2 extends DefaultItemAnimator {
}
