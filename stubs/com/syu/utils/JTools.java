// Stand-in for the head unit's IPC library (com.syu.*), a device link that can't be had here:
// the bounds check the app applies to the values of an update.
package com.syu.utils;

public class JTools {

    /** True when ints holds an entry at index. */
    public static boolean check(int[] ints, int index) {
        return ints != null && index >= 0 && index < ints.length;
    }
}
