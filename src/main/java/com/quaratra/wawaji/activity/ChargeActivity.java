/*
 * Screen that shows ChargeFragment in its replaceable container. The fragment gets an argument
 * telling it that this activity opened it.
 */
package com.quaratra.wawaji.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.fragment.ChargeFragment;

public class ChargeActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_replace;
    }

    @Override
    protected void main() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ChargeFragment chargeFragment = new ChargeFragment();
        Bundle bundle = new Bundle();
        // A "from" value of 1 marks the activity as the caller, so the fragment can act
        // differently than when it is embedded elsewhere.
        bundle.putInt("from", 1);
        chargeFragment.setArguments(bundle);
        ft.replace(R.id.replaced, chargeFragment).commit();
    }
}
