// Stand-in for github.ankushsachdeva.emojicon.OnEditTextImeBackListener: told when the back key closes
// the soft keyboard of an EmojiconEditText.
package github.ankushsachdeva.emojicon;

public interface OnEditTextImeBackListener {
    void onImeBack(EmojiconEditText editText, String text);
}
