/*
 * Builds debug strings for arrays and arbitrary objects through java.lang.reflect, keeping no
 * state beyond the log tag. arrayItem2String and isArray accept any value and treat null or
 * non-arrays as empty or false. toString walks an object's own declared fields, renders arrays
 * element by element and hands byte arrays to HexUtil. t() is a standalone routine on a fixed
 * array that only prints its results.
 */
package com.elmeno.uhf.lib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class Wrapper {
    /**
     * Prefix for the line toString prints to standard output.
     */
    private static final String TAG = "Wrapper";

    /**
     * Returns "" for null or a non-array; otherwise each element, with primitives boxed by
     * Array.get, is followed by a comma, so new int[]{1, 2} gives "1,2,".
     */
    public static <T> String arrayItem2String(T t) {
        StringBuilder tmp = new StringBuilder();
        if (t == null) {
            return tmp.toString();
        }

        if (!t.getClass().isArray()) {
            return tmp.toString();
        }

        int length = Array.getLength(t);
        for (int i = 0; i < length; i++) {
            tmp.append(Array.get(t, i) + ",");
        }
        return tmp.toString();
    }

    public static <T> boolean isArray(T t) {
        if (t == null) {
            return false;
        }
        return t.getClass().isArray();
    }

    /**
     * Always returns false; it only prints the first and last index of the run of 5s around index
     * 5 of its own array.
     */
    public static boolean t() {
        int[] arr = {0, 1, 2, 5, 5, 5, 5, 5, 7, 8, 9}; // 示例数组
        int target = 5; // 要查找的重复元素，同时作为起始下标
        int lowerBound = target; // 记录重复区间的下界
        int upperBound = target; // 记录重复区间的上界

        // 向前遍历数组，直到找到连续不同的元素
        while (lowerBound - 1 >= 0 && target == arr[lowerBound - 1]) {
            lowerBound--;
        }

        // 向后遍历数组，直到找到连续不同的元素
        while (upperBound + 1 < arr.length && target == arr[upperBound + 1]) {
            upperBound++;
        }

        System.out.println(lowerBound); // 输出3
        System.out.println(upperBound); // 输出7
        return false;
    }

    /**
     * Lists getDeclaredFields() only, so inherited fields are skipped while static ones appear; a
     * null object throws NullPointerException at getClass().
     */
    public static String toString(Object object) {
        StringBuilder sb = new StringBuilder();
        sb.append(object.getClass().getSimpleName());
        sb.append(" [");

        for (Field field : object.getClass().getDeclaredFields()) {
            // setAccessible lets private fields be read; an IllegalAccessException is printed and
            // leaves that field's entry with only its name and '='.
            field.setAccessible(true);
            try {
                sb.append(field.getName());
                sb.append("=");
                if (field.getType().isArray()) {
                    Object array = field.get(object);
                    if (array != null) {
                        if (array instanceof byte[]) { // 特殊处理byte数组
                            sb.append(HexUtil.bytesToHexString((byte[]) array));

                        } else {
                            // Non-byte arrays are read reflectively so one path serves every
                            // element type: int[]{1, 2} prints as "[1, 2]".
                            int length = Array.getLength(array);
                            sb.append("[");
                            for (int i = 0; i < length; i++) {
                                sb.append(Array.get(array, i));
                                if (i < length - 1) {
                                    sb.append(", ");
                                }
                            }
                            sb.append("]");
                        }
                    } else {
                        sb.append("null");
                    }
                } else if (field.getType().isPrimitive()) {
                    sb.append(field.get(object));
                } else {
                    sb.append(field.get(object));
                }
                // Every field, the last included, is followed by ", ", giving e.g. "Point [x=1,
                // y=2, ]".
                sb.append(", ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");
        // Each call also prints the result with the tag before returning it.
        System.out.println(TAG + " toString: " + sb.toString());
        return sb.toString();
    }
}
