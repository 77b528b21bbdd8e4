/*
 * A plain TextView subclass that only forwards the XML inflation constructor to its parent.
 */
package com.quaratra.wawaji.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableTextView extends TextView {

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
