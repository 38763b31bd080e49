// Stand-in for github.ankushsachdeva.emojicon.emoji.Emojicon (obfuscated j.a_2): one emoji; d = getEmoji.
package github.ankushsachdeva.emojicon.j;

public class a_2 {
    private final String emoji;

    public a_2(String emoji) {
        this.emoji = emoji;
    }

    public String d() {
        return emoji;
    }
}
