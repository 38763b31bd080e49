// Stand-in for github.ankushsachdeva.emojicon.EmojiconGridView and its OnEmojiconClickedListener: the
// grid of emoji in the emoji popup; a tap on one tells the listener.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class EmojiconGridView extends GridView {
    /**
     * Only these few emoji on one page, where the library's popup offers paged categories with
     * recents.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0E",
            "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83D\uDC94",
            "\uD83C\uDF39", "\uD83C\uDF89", "\uD83D\uDD25", "\u2B50", "\uD83C\uDF81", "\uD83D\uDCAF"};

    EmojiconGridView(Context context, final EmojiconsPopup popup) {
        super(context);
        setNumColumns(6);
        setGravity(Gravity.CENTER);
        setAdapter(new ArrayAdapter<String>(context, 0, EMOJI) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                cell.setText(getItem(position));
                cell.setTextSize(28);
                cell.setGravity(Gravity.CENTER);
                return cell;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popup.emojiconListener != null) popup.emojiconListener.onEmojiconClicked(new github.ankushsachdeva.emojicon.emoji.Emojicon(EMOJI[position]));
            }
        });
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(github.ankushsachdeva.emojicon.emoji.Emojicon emojicon);
    }
}
