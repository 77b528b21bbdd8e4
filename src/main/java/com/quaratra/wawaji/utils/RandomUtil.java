/*
 * Returns a random int with both bounds included: 3 and 5 give 3, 4 or 5.
 */
package com.quaratra.wawaji.utils;

import java.util.Random;

public class RandomUtil {

    private static Random sRandom = new Random();

    public static int getRandom(int fromIndex, int toIndex) {
        if (toIndex < fromIndex) {
            throw new RuntimeException("随机数范围不对");
        }
        return sRandom.nextInt(toIndex - fromIndex + 1) + fromIndex;
    }
}
