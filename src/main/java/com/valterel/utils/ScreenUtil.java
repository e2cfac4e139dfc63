/*
 * Converts a view's position to on-screen bounds and dp values to pixels.
 */
package com.valterel.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtil {

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect locateView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static int getPxByDp(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
