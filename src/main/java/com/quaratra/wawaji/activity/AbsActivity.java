/*
 * Base for the app's activities. onCreate inflates the layout named by getLayoutId, stores the
 * activity as mContext and then calls main, so subclasses can find views and use mContext there.
 */
package com.quaratra.wawaji.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class AbsActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        main();
    }

    protected abstract int getLayoutId();

    protected abstract void main();
}
