/*
 * Default item animator with change animations off, so updated rows swap in place without
 * cross-fading.
 */
package com.quaratra.wawaji.custom;

import android.support.v7.widget.DefaultItemAnimator;

public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
