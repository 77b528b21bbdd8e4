/*
 * Loads the province/city/county list from the bundled city.json asset in the background, then on
 * the UI thread either shows an AddressPicker preselected with the three names passed to execute,
 * or reports failure. The hide flags and the callback must be set before execute, because
 * onPostExecute reads them.
 */
package com.quaratra.wawaji.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private Activity mActivity;
    private Callback mCallback;
    private String mProvince;
    private String mCity;
    private String mCounty;
    private boolean mHideProvince;
    private boolean mHideCounty;

    public AddressPickTask(Activity activity) {
        mActivity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        mHideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        mHideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // execute must receive at least three strings, in the order province, city, county.
        mProvince = params[0];
        mCity = params[1];
        mCounty = params[2];
        ArrayList<Province> data = new ArrayList<>();
        // The whole asset is read into memory in 4 KB chunks and decoded as UTF-8 only at the end,
        // so multibyte characters are never split across chunk boundaries.
        try {
            InputStream in = mActivity.getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            data.addAll(JSON.parseArray(out.toString("UTF-8"), Province.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // An empty result covers both a failed load and a file with no provinces.
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(mActivity, result);
            picker.setHideProvince(mHideProvince);
            picker.setHideCounty(mHideCounty);
            picker.setSelectedItem(mProvince, mCity, mCounty);
            // Callback extends the picker's own listener, so the same object receives both the
            // chosen address and any init failure.
            picker.setOnAddressPickListener(mCallback);
            picker.show();
        } else {
            mCallback.onAddressInitFailed();
        }
    }

    public interface Callback extends AddressPicker.OnAddressPickListener {
        void onAddressInitFailed();
    }
}
