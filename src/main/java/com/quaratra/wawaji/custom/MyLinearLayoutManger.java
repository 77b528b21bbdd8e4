/*
 * A LinearLayoutManager subclass with no behaviour of its own; it only forwards the three-argument
 * constructor.
 */
package com.quaratra.wawaji.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MyLinearLayoutManger extends LinearLayoutManager {

    public MyLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
