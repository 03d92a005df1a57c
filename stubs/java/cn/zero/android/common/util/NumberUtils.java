// Stands in for the common library's number helper: text to number, 0 when it is not one.
package cn.zero.android.common.util;

public class NumberUtils {

    public static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
