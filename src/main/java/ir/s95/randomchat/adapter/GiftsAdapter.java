package ir.s95.randomchat.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The gift grid's adapter under the name SocialApi.loadGifts gives it, which only refreshes it.
 */
public abstract class GiftsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
