/*
 * Formats a decimal string by putting a comma every three digits in its integer part, left of the
 * dot. The fraction is either kept or, when made only of zeros, dropped. formatAmount always drops
 * such a fraction; formatAmountPrecision lets the caller choose.
 */
package app.common2;

import android.text.TextUtils;

public class NumberFormatter {

    // 省略全为0的小数部分
    public static String formatAmount(String number) {
        return formatAmountPrecision(number, true);
    }

    /**
     * 数字格式化
     */
    public static String formatAmountPrecision(String number, boolean removeEmptyDecimal) {
        if (TextUtils.isEmpty(number)) {
            // Null or empty input gives zero, with or without two decimals.
            return removeEmptyDecimal ? "0" : "0.00";
        }
        String[] split = number.split("\\.");
        int splitLength = split.length;
        // More than one dot, as in 1.2.3, returns the input untouched.
        if (splitLength >= 3) {
            return number;
        }
        StringBuilder pointNumber;
        if (splitLength == 1) {
            pointNumber = new StringBuilder(split[0]);
            if (pointNumber.length() > 3) {
                int index = pointNumber.length() - 3;
                // Commas go in from the right every three characters, without counting a leading
                // minus. Example: 1234567 gets commas at index 4 and then 1, giving 1,234,567;
                // -1234 becomes -1,234, while -123 stays as it is.
                while (index > (pointNumber.charAt(0) == '-' ? 1 : 0)) {
                    pointNumber.insert(index, ",");
                    index -= 3;
                }
            }
            // Without a dot, removeEmptyDecimal false appends .00, so 1234 becomes 1,234.00.
            pointNumber = removeEmptyDecimal ? pointNumber : pointNumber.append(".00");
        } else {
            pointNumber = new StringBuilder(split[0]);
            if (pointNumber.length() > 3) {
                int index = pointNumber.length() - 3;
                while (index > (pointNumber.charAt(0) == '-' ? 1 : 0)) {
                    pointNumber.insert(index, ",");
                    index -= 3;
                }
            }
            // 1234.00 becomes 1,234 when empty decimals are removed and 1,234.00 otherwise.
            // 1234.50 always becomes 1,234.50, with the fraction digits as given.
            if (!isAllZeros(split[1]) || !removeEmptyDecimal) {
                pointNumber.append(".").append(split[1]);
            }
        }
        return pointNumber.toString();
    }

    /**
     * 判断一个字符串：小数是否为0
     */
    public static boolean isAllZeros(String digits) {
        // Returns true when every character is 0, and also for an empty string.
        boolean result = false;
        for (int i = 0; i < digits.length(); i++) {
            if (digits.charAt(i) != '0') {
                return result;
            }
        }
        result = true;
        return result;
    }
}
