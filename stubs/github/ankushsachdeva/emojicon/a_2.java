// Stand-in for github.ankushsachdeva.emojicon.EmojiconEditText.OnEditTextImeBackListener (obfuscated a_2):
// told when the back key closes the soft keyboard of an EmojiconEditText.
package github.ankushsachdeva.emojicon;

public interface a_2 {
    void a(EmojiconEditText editText, String text);
}
