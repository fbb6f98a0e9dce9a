package kony.bridge;

import android.view.View;
import android.widget.LinearLayout;

public class LayoutHelper {
    /** Sets the margins (left, top, right, bottom) on the params, and the params on the view. */
    public static void setMargins(int margins[], View view, LinearLayout.LayoutParams params) {
        // Needs four entries in left, top, right, bottom order; a shorter array throws.
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        view.setLayoutParams(params);
    }
}
