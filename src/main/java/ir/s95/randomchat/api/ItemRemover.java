/*
 * Contract for asking a holder to remove the item at a given list position.
 */
package ir.s95.randomchat.api;

public interface ItemRemover {
    public void remove(int position);
}
