// Stand-in for github.ankushsachdeva.emojicon.EmojiconTextView: a TextView (the framework draws emoji
// characters itself).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
