/*
 * Lets ImageGridAdapter show each Banner by its imgUrl; OnFeelingClickListener is
 * OnItemClickListener fixed to Banner, so a tap hands over the Banner.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;

import ir.s95.randomchat.model.Banner;

import java.util.List;

/**
 * The grid of feelings to pick from.
 */
public class FeelingAdapter extends ImageGridAdapter<Banner> {

    public interface OnFeelingClickListener extends OnItemClickListener<Banner> {
    }

    public FeelingAdapter(Context context, List<Banner> feelings) {
        super(feelings);
    }

    @Override
    String getImgUrl(Banner item) {
        return item.getImgUrl();
    }
}
