/*
 * Renders a list of UserSession entries as chat bubbles: the right bubble for the signed-in
 * account's own entries and the left bubble for everyone else's. getView reuses rows through a
 * view holder, turns "<br>" into line breaks, and gives text containing "#emoji" a larger size
 * with the marker removed. Taps on either bubble's text call onMessageAction with the raw message,
 * as does clickListener. onMessageAction has an empty body here and is public, so it can be
 * overridden.
 */
package ir.s95.randomchat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.UserSession;

import java.util.List;

public class ChatBoxAdapter extends BaseAdapter implements Constants {
    private FragmentActivity activity;
    private List<UserSession> messages;

    /**
     * Created lazily on the first getView call.
     */
    private LayoutInflater inflater;

    UserSession selectedMessage;

    public ChatBoxAdapter(FragmentActivity activity, List<UserSession> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onMessageAction(selectedMessage.getMessage());
        }
    };

    /**
     * Receives the unmodified message, including any "<br>" and "#emoji" markers, from both text
     * tap listeners and from clickListener.
     */
    public void onMessageAction(String msg) {

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int location) {
        return messages.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the holder is resolved; both branches below use it and the tap listeners
        // capture it.
        final UserSession user = messages.get(position);
        ChatBoxViewHolder holder;

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with a null parent, so the root element's layout_* attributes in
            // chat_box_row are not applied.
            convertView = inflater.inflate(R.layout.chat_box_row, null);

            holder = new ChatBoxViewHolder();
            holder.leftBubble = convertView
                    .findViewById(R.id.linear_bg_left);
            holder.rightBubble = convertView
                    .findViewById(R.id.linear_bg_right);
            holder.leftMessage = convertView.findViewById(R.id.left_message);
            holder.rightMessage = convertView.findViewById(R.id.right_message);

            convertView.setTag(holder);
        } else {
            holder = (ChatBoxViewHolder) convertView.getTag();
        }

        holder.leftMessage.setTag(position);
        holder.rightMessage.setTag(position);

        // Equal ids mean the entry belongs to the signed-in account. Both bubbles get their
        // visibility set on every bind, because a reused row may still show the other side.
        long accountId = App.getInstance().getId();
        long userId = user.getUserId();
        if (accountId == userId) {
            holder.rightBubble.setVisibility(View.VISIBLE);
            holder.leftBubble.setVisibility(View.GONE);

            // Example: "hi<br>there#emoji" is shown as "hi", a line break and "there" at 20sp,
            // while "hi<br>there" is shown at 15sp. The size is set in both branches because a
            // reused row keeps the size from its last bind.
            if (user.getMessage().contains("#emoji")) {
                holder.rightMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.rightMessage.setText(user.getMessage().replaceAll(
                        "<br>", "\n").replace("#emoji", ""));
            } else {
                holder.rightMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.rightMessage.setText(user.getMessage()
                        .replaceAll("<br>", "\n"));
            }

            // Replaced on every bind so the tap reports this row's message rather than the one
            // shown before.
            holder.rightMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageAction(user.getMessage());
                }
            });

            // Returning false leaves the long press unconsumed, so releasing it still counts as a
            // tap and calls onMessageAction.
            holder.rightMessage
                    .setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {

                            return false;
                        }
                    });

        } else {
            // The other user's side follows the same size and "#emoji" rules using the left views;
            // the right views keep their old text but are hidden.
            holder.rightBubble.setVisibility(View.GONE);
            holder.leftBubble.setVisibility(View.VISIBLE);

            if (user.getMessage().contains("#emoji")) {
                holder.leftMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.leftMessage.setText(user.getMessage().replaceAll(
                        "<br>", "\n").replace("#emoji", ""));
            } else {
                holder.leftMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.leftMessage.setText(user.getMessage()
                        .replaceAll("<br>", "\n"));
            }

            holder.leftMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageAction(user.getMessage());
                }
            });
            // Like the right side, returning false lets the release after a long press count as a
            // tap.
            holder.leftMessage.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

        }

        return convertView;
    }

    /**
     * Holds both sides' views, since every row contains both bubbles and getView shows only one of
     * them.
     */
    static class ChatBoxViewHolder {
        public TextView leftMessage;
        public TextView rightMessage;

        public LinearLayout leftBubble;
        public LinearLayout rightBubble;
    }

}
