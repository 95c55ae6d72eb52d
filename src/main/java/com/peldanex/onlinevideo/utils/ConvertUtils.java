/*
 * Parses strings to int, falling back to zero or a caller-chosen default when parsing fails.
 */
package com.peldanex.onlinevideo.utils;

public class ConvertUtils {
    public static int parseInteger(String s) {
        return parseInteger(s,0);
    }

    public static int parseInteger(String s, int defaultNumber) {
        try {
            // Null, "abc" or overflowing input like "99999999999" throws and yields defaultNumber.
            return Integer.valueOf(s);
        } catch (Exception e) {

        }
        return defaultNumber;
    }
}
