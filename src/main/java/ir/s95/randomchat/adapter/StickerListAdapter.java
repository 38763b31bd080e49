/*
 * Lets ImageGridAdapter show each Sticker by its imgUrl; OnStickerClickListener is
 * OnItemClickListener fixed to Sticker, so a tap hands over the Sticker.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;

import ir.s95.randomchat.model.Sticker;

import java.util.List;

/**
 * The sticker grid of the chat's sticker dialog.
 */
public class StickerListAdapter extends ImageGridAdapter<Sticker> {

    public interface OnStickerClickListener extends OnItemClickListener<Sticker> {
    }

    public StickerListAdapter(Context context, List<Sticker> stickers) {
        super(stickers);
    }

    @Override
    String getImgUrl(Sticker item) {
        return item.getImgUrl();
    }
}
