// Stand-in for androidx.recyclerview.widget.DefaultItemAnimator: the item animator RecyclerView is given
// (changes show without animation).
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
