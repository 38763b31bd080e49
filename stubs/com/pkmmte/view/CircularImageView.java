// Stand-in for com.pkmmte.view.CircularImageView: the same round ImageView as the mikhaellopez one.
package com.pkmmte.view;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends com.mikhaellopez.circularimageview.CircularImageView {
    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
