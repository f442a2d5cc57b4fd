/*
 * Random helpers built on one shared Random: a UUID string used as a request id, a random color
 * with a given alpha, and a set of distinct integers drawn from an inclusive range.
 */
package com.britelin.zhujiang.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 随机数工具
 */
public class RandomUtil {

    private static final Random random = new Random();

    /**
     * 唯一的请求 id，用来只处理最新一次请求的结果
     */
    public static String getRandomRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 随机颜色
     *
     * @param alpha 透明度 0-255
     */
    public static int getRandomColor(int alpha) {
        return Color.argb(alpha, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * 在 [min, max] 中取 count 个互不重复的随机数
     */
    public static int[] getRandomNotRepeatArray(int min, int max, int count) {
        // total is the size of the inclusive range, e.g. min 1 and max 5 give 5; count is clamped
        // to it so the retry loop can always finish.
        int total = max - min + 1;
        if (count > total) {
            count = total;
        }
        int[] result = new int[count];
        List<Integer> picked = new ArrayList<>();
        int i = 0;
        // Duplicates are drawn again until count distinct values are found; max must not be below
        // min and count must not be negative, otherwise nextInt or the array allocation throws.
        while (i < count) {
            int value = min + random.nextInt(total);
            if (!picked.contains(value)) {
                picked.add(value);
                result[i] = value;
                i++;
            }
        }
        return result;
    }
}
