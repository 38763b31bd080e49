/*
 * Subclasses supply only getImgUrl. This class holds the list, inflates item_grid_image cells,
 * loads each URL through the shared image loader and wires a tap on the image to the listener.
 */
package ir.s95.randomchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;

import java.util.List;

/**
 * A grid of images, one per item, for the sticker and feeling pickers; a tap hands the item to the
 * listener.
 */
public abstract class ImageGridAdapter<T> extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> implements Constants {
    private List<T> items;
    /**
     * null until set; taps do nothing until then.
     */
    private OnItemClickListener<T> listener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    /**
     * Fetched from App when the adapter is built, so App must already exist by then.
     */
    ImageLoader imageLoader = App.getInstance().getImageLoader();

    ImageGridAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * The URL to show for an item; it is package-private, so subclasses have to live in this
     * package.
     */
    abstract String getImgUrl(T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final T item = items.get(position);
        // img_loading covers both the wait and a failed load.
        imageLoader.get(getImgUrl(item), ImageLoader.getImageListener(holder.image,
                R.drawable.img_loading,
                R.drawable.img_loading));
        // Reset on each bind so a recycled cell reports its current item and position, not those
        // of an earlier use.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, item, position);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_image, parent, false);

        return new ImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, so every subclass shares this one holder type with its single grid_image view.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.grid_image);
        }
    }
}
