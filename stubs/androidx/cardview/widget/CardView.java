// Stand-in for androidx.cardview.widget.CardView: a FrameLayout drawn as a raised card with rounded corners.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    /**
     * The card attributes are ignored here, while CardView reads the radius, elevation and colour
     * from them.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(Color.WHITE);
            card.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackground(card);
        }
        setElevation(2 * getResources().getDisplayMetrics().density);
    }
}
