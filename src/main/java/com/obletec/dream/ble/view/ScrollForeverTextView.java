package com.obletec.dream.ble.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose marquee (ellipsize="marquee" in the layout) runs whether it has focus or not.
 */
public class ScrollForeverTextView extends TextView {

    public ScrollForeverTextView(Context context) {
        super(context);
    }

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The marquee only runs in a focused view.
    @Override
    public boolean isFocused() {
        // This always returns true, even while another view holds real focus, so the marquee keeps
        // running.
        return true;
    }
}
