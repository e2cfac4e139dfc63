/*
 * Stand-in for io.techery's ProperRatingBar (not served in any form): a row of five ticks, as many of them lit as
 * the rating.
 */
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProperRatingBar extends LinearLayout {

    private static final int TICKS = 5;

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < TICKS; i++) {
            TextView tick = new TextView(context);
            tick.setText("\u2605");
            addView(tick);
        }
        setRating(0);
    }

    public void setRating(int rating) {
        for (int i = 0; i < TICKS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? 0xFFFFB300 : 0xFFCCCCCC);
        }
    }
}
