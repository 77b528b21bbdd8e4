/*
 * Base fragment that inflates its layout once and returns the same view on later onCreateView
 * calls. Subclass setup in main therefore runs only once.
 */
package com.quaratra.wawaji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsFragment extends Fragment {

    protected View mRootView;
    protected Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //只创建一次，main()里会注册EventBus
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            // Set before main so subclasses can use both mContext and mRootView there.
            mContext = getActivity();
            main();
        }
        return mRootView;
    }

    /**
     * Layout resource inflated into mRootView on the first onCreateView.
     */
    protected abstract int getLayoutId();

    protected abstract void main();
}
