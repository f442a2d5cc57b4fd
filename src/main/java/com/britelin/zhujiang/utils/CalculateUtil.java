/*
 * Formats double amounts as text, either with exactly two rounded decimals or with the fraction
 * dropped when it is zero.
 */
package com.britelin.zhujiang.utils;

import java.math.BigDecimal;

/**
 * 计算价格类
 */

public class CalculateUtil {

    /**
     * 使用BigDecimal.setScale(x, BigDecimal.ROUND_HALF_UP),一直显示2位小数。<br>
     *
     * @return 格式化的数字，不足的用0填充
     */
    public static String obtainFormatAmount(double amount) {
        // Rounds half-up to two places and always keeps two digits, so 1.5 becomes "1.50" and 3
        // becomes "3.00".
        BigDecimal setScale = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        return setScale.toString();
    }

    /**
     * 使用BigDecimal.setScale(x, BigDecimal.ROUND_HALF_UP),格式为整数不显示小数位，否则正常显示小数位。<br>
     *
     * @return String类型
     */
    public static String obtainFormatAmountRemoveZero(double amount) {
        String smoney = amount + "";
        int index = smoney.indexOf(".");

        // More than two characters after the dot triggers rounding, e.g. "3.14159" has index 1 < 7
        // - 3, so amount becomes 3.14.
        if (index >= 0 && index < smoney.length() - 3) {/*小数如有超过2位，则保留2位，超过2位后被四舍五入*/
            amount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        // Tests the fraction of smoney, which still holds the text from before rounding: 12.0
        // gives "12.0", whose fraction "0" equals zero, so "12" is returned.
        if (index >= 0 && new BigDecimal(0).compareTo(new BigDecimal(smoney.substring(index + 1))) == 0) {/*格式为整数不显示小数位*/
            return smoney.substring(0, index);
        } else {
            return amount + "";
        }
    }
}
