/*
 * Hosts a WaWaFragment in the R.id.replaced container of the shared activity_replace layout,
 * giving it an argument bundle whose "from" key is 1.
 */
package com.quaratra.wawaji.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.fragment.WaWaFragment;

public class WaWaActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_replace;
    }

    @Override
    protected void main() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        WaWaFragment fragment = new WaWaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);
        // commit only schedules the transaction, so the fragment is attached after main returns.
        ft.replace(R.id.replaced, fragment).commit();
    }
}
