// Stand-in for AndroidPicker's AddressPicker: a dialog with province/city/county columns.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity mActivity;
    private final ArrayList<Province> mProvinces;
    private final NumberPicker[] mColumns = new NumberPicker[3];
    private boolean mHideProvince;
    private boolean mHideCounty;
    private String[] mSelected = new String[3];
    private OnAddressPickListener mListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        mActivity = activity;
        mProvinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        mHideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        mHideCounty = hideCounty;
    }

    public void setSelectedItem(String province, String city, String county) {
        mSelected = new String[]{province, city, county};
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        mListener = listener;
    }

    /**
     * The positive button reports the current selection (county null when hidden).
     */
    public void show() {
        // Columns here are platform NumberPickers in an AlertDialog, whereas AndroidPicker's
        // AddressPicker draws its own wheel views in a popup.
        LinearLayout row = new LinearLayout(mActivity);
        for (int i = 0; i < 3; i++) {
            mColumns[i] = new NumberPicker(mActivity);
            row.addView(mColumns[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        mColumns[0].setVisibility(mHideProvince ? View.GONE : View.VISIBLE);
        mColumns[2].setVisibility(mHideCounty ? View.GONE : View.VISIBLE);
        mColumns[0].setOnValueChangedListener((p, o, n) -> fill(name(0), null, null));
        mColumns[1].setOnValueChangedListener((p, o, n) -> fill(name(0), name(1), null));
        fill(mSelected[0], mSelected[1], mSelected[2]);
        new AlertDialog.Builder(mActivity)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    Province province = mProvinces.get(mColumns[0].getValue());
                    City city = province.getCities().get(mColumns[1].getValue());
                    mListener.onAddressPicked(province, city,
                            mHideCounty ? null : city.getCounties().get(mColumns[2].getValue()));
                })
                .show();
    }

    private String name(int column) {
        return mColumns[column].getDisplayedValues()[mColumns[column].getValue()];
    }

    private void fill(String province, String city, String county) {
        set(0, mProvinces, province);
        List<City> cities = mProvinces.get(mColumns[0].getValue()).getCities();
        set(1, cities, city);
        set(2, cities.get(mColumns[1].getValue()).getCounties(), county);
    }

    private void set(int column, List<? extends Area> areas, String selected) {
        String[] names = new String[areas.size()];
        int value = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).getAreaName();
            if (names[i].equals(selected)) {
                value = i;
            }
        }
        NumberPicker picker = mColumns[column];
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(value);
    }
}
