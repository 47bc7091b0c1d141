/*
 * A static counter whose result is the parity of TOTAL_SIZE - TOTAL_MINUS. TOTAL_SIZE must be set
 * before the first call, and all callers share the state.
 */
package com.alvotra.android.fitapp4youlibrary.utils;

public class PositionHolder {

    public static int TOTAL_SIZE;
    public static int TOTAL_MINUS = 0;

    /**
     * Each call flips the result. With TOTAL_SIZE 3 and TOTAL_MINUS 0 it returns 1, 0, 1, 0 while
     * TOTAL_MINUS climbs to 3, then moves between 2 and 3.
     */
    public static int color() {
        int value = -1;
       if (TOTAL_MINUS != TOTAL_SIZE) {
           value = (TOTAL_SIZE - TOTAL_MINUS) % 2;
           TOTAL_MINUS += 1;
       } else if (TOTAL_MINUS == TOTAL_SIZE) {
           value = (TOTAL_SIZE - TOTAL_MINUS) % 2;
           TOTAL_MINUS -= 1;
       }
        return value;
    }

}
