package com.obletec.dream.ble.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup shown as a row of segments; the look comes from the layout.
 */
public class SegmentedRadioGroup extends RadioGroup {

    /**
     * Only passes construction through; selection works as in a plain RadioGroup.
     */
    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
