/*
 * Shows a list of credit transactions as RecyclerView rows, one CreditTransaction per row.
 * onCreateViewHolder inflates a row, and its holder caches the text views once. onBindViewHolder
 * then fills those views: an amount whose sign comes from the transaction type, a message chosen
 * by type (and, for type 0, by payment method), and the time string. The list given to the
 * constructor serves both each bind and the item count.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import ir.s95.randomchat.R;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.CreditTransaction;

import java.util.List;

/**
 * Keeps the caller's list reference as given, so a caller that changes that list must notify the
 * adapter before the rows show the change.
 */
public class BalanceHistoryAdapter extends RecyclerView.Adapter<BalanceHistoryAdapter.BalanceHistoryViewHolder> implements Constants {
    private Context context;
    private List<CreditTransaction> transactions;

    public BalanceHistoryAdapter(Context context, List<CreditTransaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public void onBindViewHolder(BalanceHistoryViewHolder holder, final int position) {
        // RecyclerView only binds positions from 0 to getItemCount() - 1, and the count is the
        // list size, so this index stays in range. As a trace, a type 1 transaction of 50 shows
        // "-50 " followed by the credits label, while a type 5 transaction of 50 shows "+50 ".
        final CreditTransaction credit = transactions.get(position);

        // Types 0, 5 and 6 add credits; all other types spend them.
        if (credit.getType() == 0 || credit.getType() == 5 || credit.getType() == 6)
            holder.creditsLabel.setText("+" + Integer.toString(credit.getAmount()) + " " + context.getString(R.string.label_credits));
        else
            holder.creditsLabel.setText("-" + Integer.toString(credit.getAmount()) + " " + context.getString(R.string.label_credits));

        // Each type code maps to one message resource. Cases match by value, so listing 9 before 8
        // has no effect.
        switch (credit.getType()) {
            case 0:
                // For type 0 the message depends on a second code, the payment method. Codes 2 to
                // 5 each have their own label, and any other code reaches the default branch,
                // which sets nothing.
                switch (credit.getPaymentMethod()) {
                    case 2:
                        holder.messageLabel.setText(context.getString(R.string.label_payments_credits_stripe));
                        break;
                    case 3:
                        holder.messageLabel.setText(context.getString(R.string.label_payments_credits_android));
                        break;
                    case 4:
                        holder.messageLabel.setText(context.getString(R.string.label_payments_credits_ios));
                        break;
                    case 5:
                        holder.messageLabel.setText(context.getString(R.string.label_payments_credits_admob));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                holder.messageLabel.setText(context.getString(R.string.label_payments_send_gift));
                break;
            case 2:
                holder.messageLabel.setText(context.getString(R.string.label_payments_verified_badge));
                break;
            case 3:
                holder.messageLabel.setText(context.getString(R.string.label_payments_ghost_mode));
                break;

            case 4:
                holder.messageLabel.setText(context.getString(R.string.label_payments_off_admob));
                break;

            case 5:
                holder.messageLabel.setText(context.getString(R.string.label_payments_registration_bonus));
                break;

            case 6:
                holder.messageLabel.setText(context.getString(R.string.label_payments_referral_bonus));
                break;

            case 9:
                holder.messageLabel.setText(context.getString(R.string.label_payments_spotlight_feature));
                break;

            case 8:
                holder.messageLabel.setText(context.getString(R.string.label_upgrades_pro_mode));
                break;

            case 10:
                holder.messageLabel.setText(context.getString(R.string.label_payments_message_package));
                break;
        }
        // The model supplies the time as a ready string, and it is shown without further
        // formatting.
        holder.timeLabel.setText(credit.getTime());
    }

    @Override
    public BalanceHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params but leaves adding the view to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_balance_history_list_row, parent, false);

        return new BalanceHistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Finds the row's views once, when the row is created, so each later bind only sets text on
     * the cached references.
     */
    public class BalanceHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView creditsLabel;
        public EmojiconTextView messageLabel;
        public TextView timeLabel;
        public LinearLayout parentLayout;

        public BalanceHistoryViewHolder(View view) {
            super(view);
            creditsLabel = view.findViewById(R.id.credits);
            messageLabel = view.findViewById(R.id.message);
            timeLabel = view.findViewById(R.id.time);
            parentLayout = view.findViewById(R.id.parent);
        }
    }
}
