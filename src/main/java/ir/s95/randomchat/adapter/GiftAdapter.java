/*
 * Binds each Gift in the given list to a cell from item_gift, filling the picture through the
 * app's shared image loader and the cost label from the gift's cost. The list is held as given, so
 * changes to it show only after the adapter is notified.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.Gift;

import java.util.List;

/**
 * The gift grid: each cell shows the gift's picture and its cost in credits.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
    /**
     * Used only to read the credits label text.
     */
    private Context context;
    private List<Gift> gifts;
    /**
     * Taken from App when the adapter is built, so App must already exist by then.
     */
    ImageLoader imageLoader = App.getInstance().getImageLoader();

    public GiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, final int position) {
        final Gift gift = gifts.get(position);

        // A cost of 50 shows as 50, a space, then the credits label.
        holder.costLabel.setText(gift.getCost() + " " + context.getString(R.string.label_credits));
        // The loading image stays while the picture loads and also if the load fails.
        imageLoader.get(gift.getImgUrl(), ImageLoader.getImageListener(holder.image, R.drawable.img_loading, R.drawable.img_loading));
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gift, parent, false);

        return new GiftViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView costLabel;

        public GiftViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            costLabel = view.findViewById(R.id.credits);
        }
    }
}
