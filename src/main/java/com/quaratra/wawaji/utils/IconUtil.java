/*
 * Maps a DaRen level to one of twenty list_dr images and a countdown number to one of thirty
 * countdown_wawa images. Both tables are filled once in the static block, keyed from 1 upward.
 * Each getter clamps its argument into its table's range first, so a call returns a stored
 * resource ID rather than the 0 that SparseIntArray gives for a missing key.
 */
package com.quaratra.wawaji.utils;

import android.util.SparseIntArray;

import com.quaratra.wawaji.R;

public class IconUtil {

    /**
     * Keys 1 to 20, each to the list_dr image with the same two-digit number.
     */
    private static SparseIntArray sDaRenMap;
    /**
     * Keys 1 to 30, each to the countdown_wawa image with the same number.
     */
    private static SparseIntArray sCountDownMap;

    static {
        // Built once when the class loads; nothing in this class changes the tables afterwards.
        sDaRenMap = new SparseIntArray();
        sDaRenMap.put(1, R.mipmap.list_dr_01);
        sDaRenMap.put(2, R.mipmap.list_dr_02);
        sDaRenMap.put(3, R.mipmap.list_dr_03);
        sDaRenMap.put(4, R.mipmap.list_dr_04);
        sDaRenMap.put(5, R.mipmap.list_dr_05);
        sDaRenMap.put(6, R.mipmap.list_dr_06);
        sDaRenMap.put(7, R.mipmap.list_dr_07);
        sDaRenMap.put(8, R.mipmap.list_dr_08);
        sDaRenMap.put(9, R.mipmap.list_dr_09);
        sDaRenMap.put(10, R.mipmap.list_dr_10);
        sDaRenMap.put(11, R.mipmap.list_dr_11);
        sDaRenMap.put(12, R.mipmap.list_dr_12);
        sDaRenMap.put(13, R.mipmap.list_dr_13);
        sDaRenMap.put(14, R.mipmap.list_dr_14);
        sDaRenMap.put(15, R.mipmap.list_dr_15);
        sDaRenMap.put(16, R.mipmap.list_dr_16);
        sDaRenMap.put(17, R.mipmap.list_dr_17);
        sDaRenMap.put(18, R.mipmap.list_dr_18);
        sDaRenMap.put(19, R.mipmap.list_dr_19);
        sDaRenMap.put(20, R.mipmap.list_dr_20);

        sCountDownMap = new SparseIntArray();
        sCountDownMap.put(1, R.mipmap.countdown_wawa_01);
        sCountDownMap.put(2, R.mipmap.countdown_wawa_02);
        sCountDownMap.put(3, R.mipmap.countdown_wawa_03);
        sCountDownMap.put(4, R.mipmap.countdown_wawa_04);
        sCountDownMap.put(5, R.mipmap.countdown_wawa_05);
        sCountDownMap.put(6, R.mipmap.countdown_wawa_06);
        sCountDownMap.put(7, R.mipmap.countdown_wawa_07);
        sCountDownMap.put(8, R.mipmap.countdown_wawa_08);
        sCountDownMap.put(9, R.mipmap.countdown_wawa_09);
        sCountDownMap.put(10, R.mipmap.countdown_wawa_10);
        sCountDownMap.put(11, R.mipmap.countdown_wawa_11);
        sCountDownMap.put(12, R.mipmap.countdown_wawa_12);
        sCountDownMap.put(13, R.mipmap.countdown_wawa_13);
        sCountDownMap.put(14, R.mipmap.countdown_wawa_14);
        sCountDownMap.put(15, R.mipmap.countdown_wawa_15);
        sCountDownMap.put(16, R.mipmap.countdown_wawa_16);
        sCountDownMap.put(17, R.mipmap.countdown_wawa_17);
        sCountDownMap.put(18, R.mipmap.countdown_wawa_18);
        sCountDownMap.put(19, R.mipmap.countdown_wawa_19);
        sCountDownMap.put(20, R.mipmap.countdown_wawa_20);
        sCountDownMap.put(21, R.mipmap.countdown_wawa_21);
        sCountDownMap.put(22, R.mipmap.countdown_wawa_22);
        sCountDownMap.put(23, R.mipmap.countdown_wawa_23);
        sCountDownMap.put(24, R.mipmap.countdown_wawa_24);
        sCountDownMap.put(25, R.mipmap.countdown_wawa_25);
        sCountDownMap.put(26, R.mipmap.countdown_wawa_26);
        sCountDownMap.put(27, R.mipmap.countdown_wawa_27);
        sCountDownMap.put(28, R.mipmap.countdown_wawa_28);
        sCountDownMap.put(29, R.mipmap.countdown_wawa_29);
        sCountDownMap.put(30, R.mipmap.countdown_wawa_30);

    }

    public static int getDaRenDrawable(int level) {
        // Out-of-range levels snap to the nearest end: 0 or -3 give the level 1 image, and 25
        // gives the level 20 image.
        if (level < 1) {
            level = 1;
        }
        if (level > 20) {
            level = 20;
        }
        return sDaRenMap.get(level);
    }

    /**
     * Same clamping over 1 to 30: a count of 0 shows the 1 image and 45 shows the 30 image, so the
     * lookup never misses.
     */
    public static int getCountDownDrawable(int count) {
        if (count < 1) {
            count = 1;
        }
        if (count > 30) {
            count = 30;
        }
        return sCountDownMap.get(count);
    }
}
